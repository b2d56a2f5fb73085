package app.tunnel;

/**
 * A numbered job of the engine for a config (9 while the config is not ready, 46 once the
 * account setup has finished); SocketConnection keeps the one it belongs to.
 */
public final class AsyncTask2 {
    public final AppConfig config;
    public final int task;

    public AsyncTask2(AppConfig config, int task) {
        this.config = config;
        this.task = task;
    }
}
