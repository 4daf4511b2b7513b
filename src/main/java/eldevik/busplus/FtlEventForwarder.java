/*
 * Forwards ad events into an EventLogger's parameter map and passes that map to a ParamsReporter.
 * onFtl and onLoaded write an action key and then report; onFtl also stores the event code as text
 * under ftl and its description under ed. onError and onPayment only hand metadata or error
 * details to the logger and never report.
 */
package eldevik.busplus;

public final class FtlEventForwarder implements AdEventsListener, AdClickedListener, AdImpressionListener, LoadListener {

    public final EventLogger logger;

    public final ParamsReporter reporter;

    public FtlEventForwarder(EventLogger eventLogger, ParamsReporter paramsReporter) {
        this.logger = eventLogger;
        this.reporter = paramsReporter;
    }

    @Override
    public final void onFtl(FtlEvent ftlEvent) {
        this.logger.getParams().put("action", "ftl");
        this.logger.getParams().put("ftl", String.valueOf(ftlEvent.code));
        this.logger.getParams().put("ed", ftlEvent.description);
        this.reporter.report(this.logger.getParams());
    }

    @Override
    public final void onError(AdMetadata adMetadata) {
        this.logger.addMetadata(adMetadata);
    }

    @Override
    public final void onPayment(AdErrorInfo adErrorInfo) {
        this.logger.addErrorDetails(adErrorInfo.details);
    }

    @Override
    public final void onScar(boolean value) {
        // The value argument is not read; scar is set to true only when the SCAR_ENABLED flag is
        // on, and nothing is reported here.
        if (SettingsProvider.getInstance().getValue(Flags.SCAR_ENABLED).booleanValue()) {
            this.logger.getParams().put("scar", "true");
        }
    }

    @Override
    public final void onLoaded() {
        this.logger.getParams().put("action", "loaded");
        this.reporter.report(this.logger.getParams());
    }
}
