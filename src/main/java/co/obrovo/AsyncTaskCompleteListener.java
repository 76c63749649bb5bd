package co.obrovo;

/**
 * Callback of {@link OkhttpRequester}: both methods run on the main thread.
 */
public interface AsyncTaskCompleteListener {

    void onTaskCompleted(String response, int requestId);

    void onTimeOut();
}
