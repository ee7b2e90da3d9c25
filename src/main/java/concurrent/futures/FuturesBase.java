package concurrent.futures;

/**
 * Base of {@link Futures}; holds nothing itself.
 */
abstract class FuturesBase {
    FuturesBase() {
    }
}
