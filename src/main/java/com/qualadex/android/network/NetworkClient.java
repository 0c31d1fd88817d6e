package com.qualadex.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.UserAsset;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * HTTP Client to execute network requests.
 */
public class NetworkClient {

    /**
     * Used for {@link java.net.HttpURLConnection#setConnectTimeout} and {@link java.net.HttpURLConnection#setReadTimeout} in
     * milliseconds.
     */
    private static final int NETWORK_TIMEOUT = 30000;

    /**
     * The HTTP method options to execute the request with.
     */
    public enum Method {
        /**
         * Requests send the constant name as the HTTP verb, so these names must stay valid method
         * strings.
         */
        POST,
        GET,
        PUT,
        HEAD,
        PATCH,
        DELETE;
    }

    /**
     * The HTTP response type to expect from the request.
     */
    public enum Type {
        /**
         * The constant names double as the response kinds handled by the switch in getResponse.
         */
        String,
        Bitmap;
    }

    /**
     * The static singleton instance.
     */
    private static NetworkClient sInstance;

    /**
     * The application context.
     */
    private Context mContext;

    /**
     * The thread execution pool.
     */
    private ExecutorService mExecutor;
    
    /**
     * The queue of interceptors.
     */
    private List<Interceptor> mInterceptors;
    
    /**
     * The interceptor data type for testing.
     */
    public static class Interceptor {
        
        /**
         * The mocked response content.
         */
        private String mMockedResponse;
        
        /**
         * The request url.
         */
        private String mRequestUrl;
        
        /**
         * The response code to intercept.
         */
        private int mResponseCode;

        /**
         * With no url and a 200 code, this interceptor matches any request once and reports
         * success.
         */
        public Interceptor() {
            this( null, null, 200 );
        }

        public Interceptor( String mockedResponse ) {
            this( mockedResponse, null );
        }

        public Interceptor( String mockedResponse, String requestUrl ) {
            this( mockedResponse, requestUrl, 200 );
        }

        /**
         * A null request url makes the interceptor match every url and be removed after its first
         * use.
         */
        public Interceptor( String mockedResponse, String requestUrl, int responseCode ) {
            Debug.v( "responseCode: %d, requestUrl: %s, mockedResponse: %s", responseCode, requestUrl, mockedResponse );
            mMockedResponse = mockedResponse;
            mRequestUrl = requestUrl;
            mResponseCode = responseCode;
        }
        
        /**
         * @return The mocked response.
         */
        public String getMockedResponse() {
            return mMockedResponse;
        }

        /**
         * @return The request url.
         */
        public String getRequestUrl() {
            return mRequestUrl;
        }

        /**
         * @return The response code.
         */
        public int getResponseCode() {
            return mResponseCode;
        }

        /**
         * @param mockedResponse The mocked response to set.
         */
        public void setMockedResponse( String mockedResponse ) {
            Debug.v( "mockedResponse: %s", mockedResponse );
            mMockedResponse = mockedResponse;
        }

        /**
         * @param requestUrl The requestUrl to set.
         */
        public void setRequestUrl( String requestUrl ) {
            Debug.v( "requestUrl: %s", requestUrl );
            mRequestUrl = requestUrl;
        }

        /**
         * @param responseCode The responseCode to set.
         */
        public void setResponseCode( int responseCode ) {
            Debug.v( "responseCode: %d", responseCode );
            mResponseCode = responseCode;
        }
        
    }

    /**
     * Custom {@link Response} handler for the response.
     */
    public interface PostExecuteTask {

        /**
         * Callback method to pass the failed response.
         * 
         * @param response The response.
         */
        public void failed( Response response );

        /**
         * Callback method to pass the successful response.
         * 
         * @param response The response.
         */
        public void success( Response response );

    }
    
    /**
     * Standard {@link Response} handler for the response.
     */
    public interface Callback {

        /**
         * Callback method to pass the failed response.
         * 
         * @param response The response.
         */
        public void failed( Response response );

        /**
         * Callback method to pass the successful response.
         * 
         * @param response The response.
         */
        public void success( Response response );
        
    }

    /**
     * The Network request builder to properly configure a network request.
     */
    public static class Builder {

        /**
         * The context.
         */
        private Context mContext;

        /**
         * The URL request.
         */
        private String mUrl;

        /**
         * The HTTP method.
         */
        private Method mMethod;

        /**
         * The HTTP request body.
         */
        private String mRequestBody;

        /**
         * The HTTP response type to expect.
         */
        private Type mType;

        /**
         * The optional user asset for the request.
         */
        private UserAsset mUserAsset;

        /**
         * The optional timestamp for the request.
         */
        private Long mLastUpdatedAt;

        /**
         * The optional flag indicating whether or not to request only active records.
         */
        private Boolean mOnlyActive;

        /**
         * The optional postExecuteTask callback.
         */
        private PostExecuteTask mPostExecuteTask;
        
        /**
         * The standard callback.
         */
        private Callback mCallback;

        /**
         * Defaults are a GET with an empty body and an empty url, expecting a String response and
         * no callbacks.
         */
        public Builder( Context context ) {
            mPostExecuteTask = null;
            mCallback = null;
            mMethod = Method.GET;
            mRequestBody = "";
            mType = Type.String;
            mUrl = "";

            mContext = context;
        }

        /**
         * Build and execute the network task.
         */
        public NetworkClient buildAndExecute() {
            // Uses the application context, so the shared singleton does not hold on to an
            // Activity.
            NetworkClient networkClient = getInstance( mContext.getApplicationContext() );
            // The task captures the builder's values when it is queued, so later setter calls do
            // not change it.
            networkClient.mExecutor.execute( new Task( networkClient, mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt, mOnlyActive ) {
    
                /**
                 * @see Task#onPostExecute(Response)
                 */
                @Override
                protected void onPostExecute( Response response ) {
                    // Runs on the worker thread before the results are published to the callback.
                    if( mPostExecuteTask != null ) {
                        // Success follows response.successful and not the raw status code, so a
                        // 410 is reported as success.
                        if( response.successful ) {
                            mPostExecuteTask.success( response );
                        } else {
                            mPostExecuteTask.failed( response );
                        }
                    }
                }
                
                /**
                 * @see Task#publishResults(Response)
                 */
                @Override
                protected void publishResults( Response response ) {
                    // Runs on the main thread after onPostExecute has already run on the worker
                    // thread.
                    if( mCallback != null ) {
                        if( response.successful ) {
                            mCallback.success( response );
                        } else {
                            mCallback.failed( response );
                        }
                    }
                }
                
            } );
            // The request runs asynchronously, so this returns before any response arrives.
            return networkClient;
        }

        /**
         * Build and run the request synchronously on the calling thread.
         */
        public Response buildAndRunSynchronously() {
            // Blocks the calling thread for up to the connect and read timeouts, so do not call it
            // on the main thread.
            NetworkClient networkClient = getInstance( mContext.getApplicationContext() );
            return networkClient.getResponse( mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt, mOnlyActive );
        }

        /**
         * Set the callback to report the response on the main thread.
         * 
         * @param callback The callback.
         */
        public Builder setCallback( Callback callback ) {
            // Without a callback the response is dropped after the optional post execute task
            // runs.
            mCallback = callback;
            return this;
        }

        /**
         * Set the last updated at timestamp sent as a request header.
         * 
         * @param lastUpdatedAt The lastUpdatedAt timestamp.
         */
        public Builder setLastUpdatedAt( Long lastUpdatedAt ) {
            mLastUpdatedAt = lastUpdatedAt;
            return this;
        }

        /**
         * Set the method for the request.
         * 
         * @param method The method.
         */
        public Builder setMethod( Method method ) {
            mMethod = method;
            return this;
        }

        /**
         * Set the onlyActive flag sent as a request header.
         * 
         * @param onlyActive The onlyActive flag.
         */
        public Builder setOnlyActive( Boolean onlyActive ) {
            mOnlyActive = onlyActive;
            return this;
        }

        /**
         * Set the post execute task, run on the worker thread before the callback.
         * 
         * @param postExecuteTask The post execute task.
         */
        public Builder setPostExecuteTask( PostExecuteTask postExecuteTask ) {
            mPostExecuteTask = postExecuteTask;
            return this;
        }
        
        /**
         * Set the request body.
         * 
         * @param requestBody The request body.
         */
        public Builder setRequestBody( String requestBody ) {
            mRequestBody = requestBody;
            return this;
        }

        /**
         * Set the type of response expected (i.e. String or Bitmap).
         * 
         * @param type The type.
         */
        public Builder setType( Type type ) {
            mType = type;
            return this;
        }

        /**
         * Set the url for the request.
         * 
         * @param url The url.
         */
        public Builder setUrl( String url ) {
            mUrl = url;
            return this;
        }

        /**
         * Set the user asset.
         * 
         * @param userAsset The user asset whose credentials authenticate the request.
         */
        public Builder setUserAsset( UserAsset userAsset ) {
            mUserAsset = userAsset;
            return this;
        }

    }

    /**
     * Create the HTTP client, which can fire requests.
     */
    private NetworkClient( Context context ) {
        super();

        // Stores the application context, so the singleton never keeps an Activity alive.
        mContext = context.getApplicationContext();
        int numberOfThreads = Runtime.getRuntime().availableProcessors();
        Debug.v( "numberOfThreads: %d", numberOfThreads );
        // One worker per available processor; any extra requests wait in the pool's queue.
        mExecutor = Executors.newFixedThreadPool( numberOfThreads );
    }

    /**
     * Creates a connection instance for network task.
     */
    private HttpURLConnection createUrlConnection( @NonNull String link, @Nullable UserAsset userAsset, @Nullable Long lastUpdatedAt, @Nullable Boolean onlyActive ) throws IOException {
        // Throws for a malformed link, and getResponse turns that into a 400 response.
        Debug.v( "link: %s, lastUpdatedAt: %s, onlyActive: %s", link, lastUpdatedAt, onlyActive );
        URL url = new URL( link );
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The timeouts apply separately to connecting and to each read, so a slow request can take
        // longer than 30 s in total.
        connection.setConnectTimeout( NETWORK_TIMEOUT );
        connection.setReadTimeout( NETWORK_TIMEOUT );

        // Connection header; the close value overrides the keep-alive value set first.
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_connection ), mContext.getString( com.qualadex.android.R.string.api_header_connection_keep_alive ) );
        // A second setRequestProperty with the same key replaces the first value, so close is the
        // one sent.
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_connection ), mContext.getString( com.qualadex.android.R.string.api_header_connection_close ) );

        // API specific header options.
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_accept ), mContext.getString( com.qualadex.android.R.string.api_header_accept_application_json ) );
        // Asks for gzip; readInputStream unwraps the body only when the response says gzip.
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_accept_encoding ), mContext.getString( com.qualadex.android.R.string.api_header_accept_encoding_gzip ) );
        // Content type reuses the JSON accept string, since every request body here is JSON.
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_content_type ), mContext.getString( com.qualadex.android.R.string.api_header_accept_application_json ) );

        // Account specific header definitions.
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_hlt_app_id ), "82" );
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_platform ), mContext.getString( com.qualadex.android.R.string.api_header_platform_android) );
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_build_type ), "production" );
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_app_version ), "7.06.5409" );

        // Desired response specific headers.
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_hlt_paging ), mContext.getString( com.qualadex.android.R.string.api_header_hlt_paging_true ) );
        connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_hlt_build ), mContext.getString( com.qualadex.android.R.string.api_header_hlt_build_true ) );

        // Send the device identifier when it is known.
        if( Analytics.getInstance().mAdInfo != null ) {
            // This header is left out while the advertising info has not been loaded yet.
            connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_device_identifier ), Analytics.getInstance().mAdInfo.id );
        }

        // Set authentication credentials.
        if( userAsset != null ) {
            // Email and token are sent together, and only when a user asset is supplied.
            connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_x_user_email ), userAsset.getEmail() );
            connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_x_user_token ), userAsset.getAuthenticationToken() );
        }

        // Set the last updated header.
        if( lastUpdatedAt != null ) {
            // Sent as the decimal form of the Long, with no unit conversion.
            connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_hlt_last_updated_at ), lastUpdatedAt.toString() );
        }

        // A null or false flag sends no header at all; it is never sent as false.
        if( onlyActive != null && onlyActive ) {
            connection.setRequestProperty( mContext.getString( com.qualadex.android.R.string.api_header_hlt_only_active ), mContext.getString( com.qualadex.android.R.string.api_header_hlt_only_active_true ) );
        }

        return connection;
    }

    /**
     * Return the (singleton) instance of this class.
     */
    public static synchronized NetworkClient getInstance( Context context ) {
        // Synchronized, so concurrent first calls still create only one instance; later contexts
        // are ignored.
        if( sInstance == null ) {
            sInstance = new NetworkClient( context );
        }

        return sInstance;
    }
    
    /**
     * Returns the complete {@link Response} from the requested url connection.
     * 
     * @return The Response (never null).
     */
    @WorkerThread
    @NonNull
    private Response getResponse( @NonNull String url, @NonNull Method method, @NonNull String requestBody, @NonNull Type type, @Nullable UserAsset userAsset, @Nullable Long lastUpdatedAt, @Nullable Boolean onlyActive ) {
        Debug.v( "url: %s", url );
        
        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            
            // When interceptors are set, answer from the first one whose request url is unset or matches the url.
            if( !CollectionUtils.isEmpty( mInterceptors ) ) {
                for( Interceptor interceptor : mInterceptors ) {
                    if( interceptor.getRequestUrl() == null || interceptor.getRequestUrl().equals( url ) ) {
                        // A matching interceptor copies its mocked content and status; a code of
                        // 200 alone counts as success.
                        response.content = interceptor.getMockedResponse();
                        response.successful = HttpURLConnection.HTTP_OK == interceptor.getResponseCode();
                        response.status = interceptor.getResponseCode();

                        // An interceptor without a request url is consumed after one use.
                        if( interceptor.getRequestUrl() == null ) {
                            // Removing inside the for-each is followed at once by break, so the
                            // iteration never advances after the change.
                            mInterceptors.remove( interceptor );
                        }
                        break;
                    }
                }
                // With no match the response stays at its defaults and is returned unsent.
                return response;
            }
            
            connection = createUrlConnection( url, userAsset, lastUpdatedAt, onlyActive );
            connection.setRequestMethod( method.toString() );
            // An empty or null body sends nothing and leaves output disabled, which suits GET and
            // HEAD.
            if( !TextUtils.isEmpty( requestBody ) ) {
                connection.setDoOutput( true );
                // The body is written before connect(); getOutputStream opens the connection
                // itself.
                writeOutputStream( requestBody, connection );
            }
            connection.connect();
            
            // getResponseCode blocks until the headers arrive and may throw, which lands in the
            // catch below.
            int responseCode = connection.getResponseCode();
            Debug.v( "Response Code: %d", responseCode );
            
            // Record the status code; the request is unsuccessful unless a branch below says otherwise.
            response.status = responseCode;
            

            /*
            ** HTTP 204s are successful yet DO NOT return a response body.
            */
            if( HttpURLConnection.HTTP_NO_CONTENT == responseCode ) {
                // The Date header is turned from milliseconds into seconds; if it is missing, the
                // time is 0.
                response.time = connection.getHeaderFieldDate( mContext.getString( com.qualadex.android.R.string.api_header_date ), 0 ) / 1000;
                response.successful = true;
                Debug.v( "Success" );

            /*
            ** Unauthorized.
            */
            } else if( HttpURLConnection.HTTP_UNAUTHORIZED == responseCode ) {
                // A 401 is left unsuccessful, but its body is still read below from the error
                // stream.
                Debug.v( "Unauthorized" );
            
            /*
            ** Object does not exist. An HTTP 410 is treated as a successful response.
            */
            } else if( HttpURLConnection.HTTP_GONE == responseCode ) {
                // A 410 counts as success, so callers see a removed object as handled and not as a
                // failure.
                Debug.v( "Object does not exist." );
                response.time = connection.getHeaderFieldDate( mContext.getString( com.qualadex.android.R.string.api_header_date ), 0 ) / 1000;
                response.successful = true;
                Debug.v( "Success" );

            /*
            ** These should return output.
            */
            } else if(
                       ( HttpURLConnection.HTTP_OK == responseCode ) ||
                       ( HttpURLConnection.HTTP_CREATED == responseCode ) ||
                       ( HttpURLConnection.HTTP_ACCEPTED == responseCode )
            ) {

                // Record the server time from the date header, in seconds.
                response.time = connection.getHeaderFieldDate( mContext.getString( com.qualadex.android.R.string.api_header_date ), 0 ) / 1000;
                // Only 200, 201 and 202 read a body and count as success; other 2xx and 3xx codes
                // fail.
                response.successful = true;
                Debug.v( "Success" );

            /*
            ** All other codes are errors.
            */
            } else {
                Debug.v( "Error" );
            }

            
            /*
            ** Read the response content according to the expected type.
            */
            switch( type ) {

                // Read for every status, so error bodies also reach response.content; it is null
                // if reading fails.
                case String: {
                    response.content = readInputStream( connection );
                    if( response.content == null && responseCode < HttpURLConnection.HTTP_NO_CONTENT ) {
                        response.successful = false;
                    }
                    break;
                }
                // For Bitmap responses the content stays null; a 200-202 whose body is no image
                // fails, else success depends on saving the image.
                case Bitmap: {
                    // Reads the normal input stream, so an error status throws here and is caught
                    // as a 400.
                    Bitmap image = readInputStreamAsBitmap( connection );
                    String log = image == null ? "null" : "w: " + image.getWidth() + ", h: " + image.getHeight();
                    Debug.v( "Image downloaded: %s", log );
                    if( image != null ) {
                        File file = Utils.getExternalStorageImageDirectory( mContext );
                        // With no image directory, successful keeps the value the status gave it.
                        if( file != null ) {
                            
                            /*
                            ** Save image named by the sha1 of the url in the app's image directory.
                            */
                            response.successful = Utils.saveImage( image, file.getAbsolutePath() + "/" + Utils.SHA1( url ) );
                        }
                    } else if( responseCode < HttpURLConnection.HTTP_NO_CONTENT ) {
                        response.successful = false;
                    }
                    break;
                }
                
            }
        } catch( UnknownHostException e ) {
            
            /*
            ** No Internet connection exception.
            */
            Debug.v( "No internet connection. %s", e );
            // 999 is a status used only inside the app to mean no network, and it is never
            // successful.
            response.status = 999;
            response.content = mContext.getString( R.string.check_your_internet_connection );

        } catch( Exception e ) {
            Debug.e( e );
            
            response.status = HttpURLConnection.HTTP_BAD_REQUEST;
            response.content = mContext.getString( R.string.api_bad_request );
            
        } finally {
            // Runs on every exit path, including the early return for interceptors, where the
            // connection is still null.
            if( connection != null ) {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Parses / reads the server response into a string.
     *
     * @param urlConnection The connection from the response.
     *
     * @return The String response.
     */
    private String readInputStream( HttpURLConnection urlConnection ) {
        // Returns null if reading fails, and the caller stores that null as the content.
        Debug.v();
        BufferedReader reader = null;
        InputStream inputStream = null;
        InputStream originalInputStream = null;
        String response = null;
        try {
            String contentEncoding = urlConnection.getHeaderField( mContext.getString( R.string.api_header_content_encoding ) );
            // Codes of 300 and above are read from the error stream, because getInputStream throws
            // for them.
            if( urlConnection.getResponseCode() >= 300 ) {

                /* Error responses carry their body on the error stream. */
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }

            // Unwrap gzip encoded responses, keeping the original stream so it can be closed too.
            if( mContext.getString( R.string.api_header_accept_encoding_gzip ).equalsIgnoreCase( contentEncoding ) ) {
                originalInputStream = inputStream;
                inputStream = new GZIPInputStream( inputStream );
            }

            // Write the output to the string builder.
            reader = new BufferedReader( new InputStreamReader( inputStream ) );
            StringBuilder string = new StringBuilder();
            String line;
            while( ( line = reader.readLine() ) != null ) {
                // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
                string.append( line );
            }
            response = string.toString();

        } catch( Exception e ) {
            e.printStackTrace();
        } finally {

            try {
                if( reader != null ) {
                    reader.close();
                }

                // Closing the gzip stream also closes the stream it wraps; the extra close
                // afterwards does no harm.
                if( inputStream != null ) {
                    inputStream.close();
                }

                if( originalInputStream != null ) {
                    originalInputStream.close();
                }
            } catch( IOException e ) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Parses / reads the server response into a bitmap.
     *
     * @param urlConnection The connection from the response.
     *
     * @return The bitmap response.
     */
    private Bitmap readInputStreamAsBitmap( HttpURLConnection urlConnection ) {
        // Returns null if the stream cannot be decoded as an image or throws.
        Debug.v();
        
        BufferedInputStream inputStream = null;
        Bitmap response = null;
        try {
            inputStream = new BufferedInputStream( urlConnection.getInputStream() );
            response = BitmapFactory.decodeStream( inputStream );
        } catch( Exception e ) {
            e.printStackTrace();
        } finally {

            try {
                if( inputStream != null ) {
                    inputStream.close();
                }
            } catch( IOException e ) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Writes the request body to the connection as UTF-8.
     *
     * @param string The request body.
     * @param urlConnection The connection to write to.
     */
    private void writeOutputStream( String string, HttpURLConnection urlConnection ) {
        // Errors are only logged, so a failed write goes on to connect and shows up as a bad
        // status.
        Debug.v( "string length: %d, connection: %s", string.length(), urlConnection );
        BufferedWriter writer = null;
        OutputStream outputStream = null;
        try {
            outputStream = urlConnection.getOutputStream();
            writer = new BufferedWriter( new OutputStreamWriter( outputStream, StandardCharsets.UTF_8 ) );
            // Bytes go straight to the output stream, so the writer is never written to; the write
            // comes first and the flush and close come after.
            outputStream.write( string.getBytes( StandardCharsets.UTF_8 ) );
        } catch( Exception e ) {
            e.printStackTrace();
        } finally {

            try {
                if( writer != null ) {
                    writer.flush();
                    writer.close();
                }

                if( outputStream != null ) {
                    outputStream.close();
                }
            } catch( IOException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the instance.
     */
    public void destroy() {
        // The executor is dropped without shutdown, so queued tasks still run on their threads.
        mInterceptors = null;
        mExecutor = null;
        
        // Cleared last so that getInstance creates a new instance afterwards.
        sInstance = null;
    }
    
    /**
     * Set the interceptor data for testing.
     * 
     * @param interceptors The interceptors to set.
     */
    @VisibleForTesting
    public void setInterceptor( Interceptor... interceptors ) {
        // Copied into an ArrayList, because url-less interceptors are removed after use and
        // Arrays.asList cannot shrink.
        mInterceptors = new ArrayList<>( Arrays.asList( interceptors ) );
    }
    
    /**
     * Runnable that executes a network request and publishes the result on the main thread.
     */
    protected static class Task implements Runnable {

        /**
         * The main thread handler.
         */
        private Handler mHandler;
        
        /**
         * The http connection instance to handle and deal with external requests.
         */
        private NetworkClient mNetworkClient;

        /**
         * The url for the network task.
         */
        private String mUrl;

        /**
         * The method for the network task.
         */
        private Method mMethod;

        /**
         * The requestBody for the network task.
         */
        private String mRequestBody;

        /**
         * The type for the network task.
         */
        private Type mType;

        /**
         * The userAsset for the network task.
         */
        private UserAsset mUserAsset;

        /**
         * The lastUpdatedAt for the network task.
         */
        private Long mLastUpdatedAt;

        /**
         * The onlyActive for the network task.
         */
        private Boolean mOnlyActive;

        /**
         * The Default constructor of the subclass.
         */
        Task( NetworkClient networkClient, String url, Method method, String requestBody, Type type, UserAsset userAsset, Long lastUpdatedAt, Boolean onlyActive ) {

            // Set the main thread handler to be used to dispatch events back to the publishResult delegate method on the main thread.
            mHandler = new Handler( Looper.getMainLooper() );
            // The handler is bound to the main looper, so results are posted to the UI thread
            // whatever thread builds the task.
            mNetworkClient = networkClient;
            mUrl = url;
            mMethod = method;
            mRequestBody = requestBody;
            mType = type;
            mUserAsset = userAsset;
            mLastUpdatedAt = lastUpdatedAt;
            mOnlyActive = onlyActive;
        }

        /** 
         * {@inheritDoc}
         */
        @Override
        public void run() {
            Debug.v();
            // getResponse never returns null, so both hooks always receive a response.
            Response response = mNetworkClient.getResponse( mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt, mOnlyActive );
            // Runs synchronously on the worker, so it is done before publishResults is even
            // queued.
            onPostExecute( response );
            
            // Publish the results.
            mHandler.post( () -> publishResults( response ) );
        }

        /**
         * Runs on the pool thread; long work here delays other queued requests.
         */
        @WorkerThread
        protected void onPostExecute( Response response ) {
            // Override in subclass as needed.
        }

        /**
         * Posted through the main handler, so it runs after run() has returned.
         */
        @MainThread
        protected void publishResults( Response response ) {
            // Override in subclass as needed.
        }
        
    }

}
