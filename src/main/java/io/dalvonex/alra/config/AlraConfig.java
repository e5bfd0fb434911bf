/*
 * Carries the mail account, the server, the report texts and the log locations for one report to
 * the sending service. The copy constructor gives each report its own reportVersion while it keeps
 * the account settings and shares the same StoragePaths. reportBody, reportVersion and
 * storagePaths are the only fields that can change after construction. The SMTP getters check the
 * system properties on each call, so a value set later is still seen.
 */
package io.dalvonex.alra.config;

import java.io.Serializable;

/**
 * Where and how reports are mailed, and where the logs are stored. It travels to SenderService as
 * a Serializable extra.
 *
 * The SMTP host and port given here are defaults: the system properties alra.smtp.host and
 * alra.smtp.port, when set, take their place, so that a run can point the mail at a server of its
 * own.
 */
public class AlraConfig implements Serializable {

    public static final String SMTP_HOST_PROPERTY = "alra.smtp.host";
    public static final String SMTP_PORT_PROPERTY = "alra.smtp.port";

    private final String recipientAddress;
    private final String replyToAddress;
    private final String smtpHost;
    private final int smtpPort;
    private final String senderAddress;
    private final String senderPassword;
    private final String reportName;
    private String reportBody;
    private String reportVersion;
    /**
     * Null until setStoragePaths sets it or the copy constructor takes it over.
     */
    private StoragePaths storagePaths;

    /**
     * @param recipientAddress the address the reports are mailed to
     * @param replyToAddress   the address replies to a report go to
     * @param smtpHost         the SMTP server
     * @param smtpPort         its port, 465 meaning SMTP over SSL
     * @param senderAddress    the account the reports are sent from
     * @param senderPassword   its password
     * @param reportName       subject of the mail and name of the zip
     * @param reportBody       text of the mail
     */
    public AlraConfig(String recipientAddress, String replyToAddress, String smtpHost, int smtpPort,
                      String senderAddress, String senderPassword, String reportName, String reportBody) {
        this.recipientAddress = recipientAddress;
        this.replyToAddress = replyToAddress;
        this.smtpHost = smtpHost;
        this.smtpPort = smtpPort;
        this.senderAddress = senderAddress;
        this.senderPassword = senderPassword;
        this.reportName = reportName;
        this.reportBody = reportBody;
    }

    /**
     * A copy of config for one report, "cl" for a crash log for example.
     */
    public AlraConfig(AlraConfig config, String reportVersion) {
        // Chaining to the main constructor fills the final fields, which cannot be set afterwards.
        this(config.recipientAddress, config.replyToAddress, config.smtpHost, config.smtpPort,
                config.senderAddress, config.senderPassword, config.reportName, config.reportBody);
        this.reportVersion = reportVersion;
        // The same StoragePaths object is shared; its fields are final, so one report cannot
        // change another's paths.
        this.storagePaths = config.storagePaths;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public String getSmtpHost() {
        // The property is read on every call, not cached.
        return System.getProperty(SMTP_HOST_PROPERTY, smtpHost);
    }

    public int getSmtpPort() {
        // Integer.getInteger falls back to smtpPort when the property is unset or cannot be
        // decoded as an integer, e.g. "abc" gives the configured port.
        return Integer.getInteger(SMTP_PORT_PROPERTY, smtpPort);
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public String getSenderPassword() {
        return senderPassword;
    }

    public String getReportName() {
        return reportName;
    }

    public String getReportBody() {
        return reportBody;
    }

    public void setReportBody(String reportBody) {
        // Each copy holds its own field, so changing the body on a copy leaves the original's body
        // as it was.
        this.reportBody = reportBody;
    }

    public String getReportVersion() {
        // Null for a config built by the main constructor; only the copy constructor sets it.
        return reportVersion;
    }

    public StoragePaths getStoragePaths() {
        return storagePaths;
    }

    public void setStoragePaths(StoragePaths storagePaths) {
        this.storagePaths = storagePaths;
    }

    /**
     * logDir is the root of all log directories, the one that is zipped and mailed; curLogDir is
     * where the logcat dump goes.
     */
    public static class StoragePaths implements Serializable {
        private final String logDir;
        private final String curLogDir;

        public StoragePaths(String logDir, String curLogDir) {
            this.logDir = logDir;
            this.curLogDir = curLogDir;
        }

        public String getLogDir() {
            return logDir;
        }

        public String getCurLogDir() {
            return curLogDir;
        }
    }
}
