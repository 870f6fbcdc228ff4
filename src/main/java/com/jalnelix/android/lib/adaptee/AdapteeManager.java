/*
 * Holds one replaceable implementation for each service type the library works with, each behind a
 * plain getter and setter, plus a debug switch that gates all logging. Nothing is created here:
 * every field stays null until a caller sets it. Setters accept null and overwrite without checks,
 * so callers must set the collaborators they later read. The log overloads forward to the Logger
 * only when debug is on and a Logger has been set; otherwise messages are silently dropped.
 */
package com.jalnelix.android.lib.adaptee;

public class AdapteeManager {

    /**
     * Fields are protected, so a subclass can install or read implementations directly without
     * going through the setters.
     */
    protected ChannelInfoAdaptee channel;

    protected LocationProvider locate;

    protected Fingerprinter checksum;

    protected AdapteeEncryptor encryptor;

    protected Decryptor decryptor;

    protected ByteEncoder encoder;

    protected ByteDecoder decoder;

    protected Signer signer;

    protected JSONConverter jsonConverter;

    protected AccountService login;

    protected MonitorService monitor;

    protected DeviceIdService statisticsProvider;

    protected ErrorHandler crashReporter;

    protected Compressor zip;

    protected Decompressor unzip;

    protected AdapteeDns dns;

    protected LogService logger;

    /**
     * Has three states: null means never set, and isDebug treats null the same as false.
     */
    protected Boolean isDebug = null;

    public LocationProvider getLocate() {
        return locate;
    }

    public void setLocate(LocationProvider locate) {
        this.locate = locate;
    }

    public ChannelInfoAdaptee getChannel() {
        return channel;
    }

    public void setChannel(ChannelInfoAdaptee channel) {
        this.channel = channel;
    }

    public Fingerprinter getChecksum() {
        return checksum;
    }

    public void setChecksum(Fingerprinter checksum) {
        this.checksum = checksum;
    }

    public AdapteeEncryptor getEncryptor() {
        return encryptor;
    }

    public void setEncryptor(AdapteeEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    public Decryptor getDecryptor() {
        return decryptor;
    }

    public void setDecryptor(Decryptor decryptor) {
        this.decryptor = decryptor;
    }

    public ByteEncoder getEncoder() {
        return encoder;
    }

    public void setEncoder(ByteEncoder encoder) {
        this.encoder = encoder;
    }

    public ByteDecoder getDecoder() {
        return decoder;
    }

    public void setDecoder(ByteDecoder decoder) {
        this.decoder = decoder;
    }

    public Signer getSigner() {
        return signer;
    }

    public void setSigner(Signer signer) {
        this.signer = signer;
    }

    public JSONConverter getJsonConverter() {
        return jsonConverter;
    }

    public void setJsonConverter(JSONConverter jsonConverter) {
        this.jsonConverter = jsonConverter;
    }

    public AccountService getLogin() {
        return login;
    }

    public void setLogin(AccountService login) {
        this.login = login;
    }

    public MonitorService getMonitor() {
        return monitor;
    }

    public void setMonitor(MonitorService monitor) {
        this.monitor = monitor;
    }

    public DeviceIdService getStatisticsProvider() {
        return statisticsProvider;
    }

    public void setStatisticsProvider(DeviceIdService statisticsProvider) {
        this.statisticsProvider = statisticsProvider;
    }

    public ErrorHandler getCrashReporter() {
        return crashReporter;
    }

    public void setCrashReporter(ErrorHandler crashReporter) {
        this.crashReporter = crashReporter;
    }

    public Compressor getZip() {
        return zip;
    }

    public void setZip(Compressor zip) {
        this.zip = zip;
    }

    public Decompressor getUnzip() {
        return unzip;
    }

    public void setUnzip(Decompressor unzip) {
        this.unzip = unzip;
    }

    public AdapteeDns getDns() {
        return dns;
    }

    public void setDns(AdapteeDns dns) {
        this.dns = dns;
    }

    public LogService getLogger() {
        return logger;
    }

    public void setLogger(LogService logger) {
        this.logger = logger;
    }

    public void setDebug(Boolean debug) {
        isDebug = debug;
    }

    /**
     * Returns the raw value, which may be null; isDebug gives a plain boolean.
     */
    public Boolean getDebug() {
        return isDebug;
    }

    public boolean isDebug() {
        // Unboxes only after the null check, so an unset flag yields false instead of throwing.
        return isDebug == null ? false : isDebug;
    }

    public void log(String msg) {
        // Calls without a tag use the fixed tag "thor" and pass through the same gating in the
        // tagged overload.
        log("thor", msg);
    }

    public void log(Throwable e) {
        log("thor", e);
    }

    public void log(String tag, String msg) {
        // Debug is checked before the Logger, so with debug off nothing reaches even a Logger that
        // has been set.
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, msg);
        }
    }

    public void log(String tag, Throwable e) {
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, e);
        }
    }

    /**
     * Calls with one to three extra arguments resolve to these fixed-arity overloads, so no
     * varargs array is allocated at the call site.
     */
    public void log(String tag, String msg, Object obj) {
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, msg, obj);
        }
    }

    public void log(String tag, String msg, Object p1, Object p2) {
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, msg, p1, p2);
        }
    }

    public void log(String tag, String msg, Object p1, Object p2, Object p3) {
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, msg, p1, p2, p3);
        }
    }

    /**
     * Overload resolution prefers the fixed-arity forms, so this one receives calls with four or
     * more extra arguments, or an explicit array, which is passed on as that array.
     */
    public void log(String tag, String msg, Object... args) {
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, msg, args);
        }
    }
}
