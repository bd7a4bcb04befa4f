/*
 * Stand-in for the keep-alive daemon's configuration (no served build here): it only keeps the
 * processes and components it is given.
 */
package keepalive.daemon.core.client;

public class DaemonConfig {
    public final DaemonProcessConfig persistentConfig;
    public final DaemonProcessConfig daemonConfig;
    public final DaemonProcessConfig jobConfig;

    /** The last argument is the daemon's listener; the app passes none. */
    public DaemonConfig(DaemonProcessConfig persistentConfig, DaemonProcessConfig daemonConfig,
                        DaemonProcessConfig jobConfig, Object listener) {
        this.persistentConfig = persistentConfig;
        this.daemonConfig = daemonConfig;
        this.jobConfig = jobConfig;
    }

    public DaemonConfig(DaemonProcessConfig persistentConfig, DaemonProcessConfig daemonConfig,
                        Object listener) {
        this(persistentConfig, daemonConfig, null, listener);
    }

    public static class DaemonProcessConfig {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonProcessConfig(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }

        public DaemonProcessConfig(String processName, String serviceName) {
            this(processName, serviceName, null);
        }
    }
}
