// Stand-in for the app's backend (see StubServer): routes the api's requests.
package com.qualadex.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend api under {@code /api/v3/}: accounts, user states and the other services first,
 * then the content of the data files for any other GET.
 */
final class ApiHandler implements HttpHandler {

    private final Store mStore;
    private final Accounts mAccounts;
    private final States mStates;
    private final Services mServices;
    private final Map<String, Integer> mFailures;

    ApiHandler(Store store, Map<String, Integer> failures) {
        mStore = store;
        mFailures = failures;
        mAccounts = new Accounts(store);
        mStates = new States(store, mAccounts);
        mServices = new Services(store, mAccounts);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            Integer failure = mFailures.get(call.path[0]);
            if (failure != null) {
                call.fail(failure, "Failed by the test switch");
            } else if (!mAccounts.serve(call) && !mStates.serve(call) && !mServices.serve(call) && !serveContent(call)) {
                call.fail(404, "Not found");
            }
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", e.toString());
            StubServer.send(exchange, 400, error);
        }
    }

    /**
     * {@code GET <path>[/<id>]}: the rows of the path's data file changed since
     * {@code X-Last-Updated-At} (by their {@code updated_at}, 0 when missing), without deleted rows
     * when {@code X-Only-Active} is set, and matching every query parameter that names a field.
     */
    private boolean serveContent(Call call) throws IOException {
        List<JsonObject> rows = mStore.content.get(call.path[0]);
        if (rows == null || !"GET".equals(call.method) || call.path.length > 2) {
            return false;
        }
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject row : rows) {
            if ((call.path.length == 1 || call.path[1].equals(Store.string(row, "id")))
                    && Store.number(row, "updated_at") >= call.lastUpdatedAt()
                    && !(call.onlyActive() && Store.isDeleted(row))
                    && matches(row, call.query)) {
                selected.add(row);
            }
        }
        call.reply(200, Store.page(selected, call.query));
        return true;
    }

    static boolean matches(JsonObject row, Map<String, String> query) {
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            if (row.has(parameter.getKey()) && !parameter.getValue().equals(Store.string(row, parameter.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
