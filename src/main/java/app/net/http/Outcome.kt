package app.net.http

/**
 * The result of a request: a [Success] holding a value or a [Failure] holding an error. The
 * operations run on a Success and pass a Failure through unchanged (or the other way round).
 */
sealed class Outcome<out T, out E> {
    /**
     * f runs only on a Success, and its result is always wrapped as a Success.
     */
    fun <R> map(f: (T) -> R): Outcome<R, E> = flatMap { Success(f(it)) }

    fun <R> flatMap(f: (T) -> Outcome<R, @UnsafeVariance E>): Outcome<R, E> = when (this) {
        is Success -> f(value)
        is Failure -> Failure(error)
    }

    /**
     * Only a Failure is replaced; a Success is returned as is.
     */
    fun recoverWith(f: (E) -> Outcome<@UnsafeVariance T, @UnsafeVariance E>): Outcome<T, E> =
        if (this is Failure) f(error) else this

    /**
     * f runs for its effect only. The same outcome is returned, so calls can be chained.
     */
    fun onSuccess(f: (T) -> Unit): Outcome<T, E> {
        if (this is Success) f(value)
        return this
    }

    fun onFailure(f: (E) -> Unit): Outcome<T, E> {
        if (this is Failure) f(error)
        return this
    }
}

class Success<out T, out E>(val value: T) : Outcome<T, E>()

class Failure<out T, out E>(val error: E) : Outcome<T, E>()
