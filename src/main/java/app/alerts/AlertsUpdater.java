/*
 * Carries the AlertStore that AlertsTask reaches by casting its callback to this type.
 */
package app.alerts;

public class AlertsUpdater implements AlertsTask.AlertsListener {

    public final AlertStore store;

    public AlertsUpdater(AlertStore store) {
        this.store = store;
    }

}
