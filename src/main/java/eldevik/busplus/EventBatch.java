/*
 * A protobuf-lite style message that holds a version, two flags and two repeated lists: metric
 * entries and event entries. A single shared default instance is registered with LiteMessage when
 * the class loads. The static setters replace elements by index and copy a list before the first
 * write. dynamicMethod answers the runtime's requests for schema info, new instances, builders and
 * the default instance.
 */
package eldevik.busplus;

import java.util.List;

public final class EventBatch extends LiteMessage<EventBatch, EventBatchBuilder> implements SettingsOrBuilder {
    /**
     * This shared default instance starts with empty lists, and every new message starts by
     * sharing those same empty lists.
     */
    private static final EventBatch defaultInstance = new EventBatch();
    private int bitField;
    private int version;
    private boolean enabled;
    private boolean hasFlag;
    private LiteList<MetricEntry> metricsList = LiteMessage.emptyList();
    private LiteList<EventEntry> eventsList = LiteMessage.emptyList();

    static {
        LiteMessage.registerDefault(EventBatch.class, defaultInstance);
    }

    public static void setEvent(EventBatch eventBatch, int i, EventEntry event) {
        // Calling getClass throws NullPointerException for a null event before the list is
        // touched.
        event.getClass();
        LiteList<EventEntry> events = eventBatch.eventsList;
        // The list may be the shared empty list or a frozen one, so a mutable copy replaces it
        // before the first write; set only replaces an existing index and never appends.
        if (!events.isModifiable()) {
            eventBatch.eventsList = LiteMessage.mutableCopy(events);
        }
        eventBatch.eventsList.set(i, event);
    }

    public static void setMetric(EventBatch eventBatch, int i, MetricEntry metric) {
        // Rejects a null metric in the same way as setEvent, by throwing on getClass.
        metric.getClass();
        LiteList<MetricEntry> metrics = eventBatch.metricsList;
        if (!metrics.isModifiable()) {
            eventBatch.metricsList = LiteMessage.mutableCopy(metrics);
        }
        eventBatch.metricsList.set(i, metric);
    }

    public final EventEntry getEvent(int i) {
        return this.eventsList.get(i);
    }

    public final int getEventsCount() {
        return this.eventsList.size();
    }

    public final List<EventEntry> getEventsList() {
        return this.eventsList;
    }

    public final MetricEntry getMetric(int i) {
        return this.metricsList.get(i);
    }

    public final int getMetricsCount() {
        return this.metricsList.size();
    }

    public final List<MetricEntry> getMetricsList() {
        return this.metricsList;
    }

    public final int getVersion() {
        return this.version;
    }

    public final boolean hasValidFlag() {
        // Only bit 0 of bitField is tested here.
        return (this.bitField & 1) != 0;
    }

    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        // The selector is shifted down by one. With 1 it returns byte 1, with 3 the message info,
        // with 4 a new empty message, with 5 a builder and with 6 the shared default. Any other
        // value returns null.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                return LiteMessage.buildMessageInfo(defaultInstance, "",
                        new Object[]{"", "", "", MetricEntry.class, "", EventEntry.class, "", ""});
            } else if (i2 == 3) {
                return new EventBatch();
            } else {
                if (i2 == 4) {
                    return new EventBatchBuilder(null);
                }
                if (i2 != 5) {
                    return null;
                }
                return defaultInstance;
            }
        }
        return (byte) 1;
    }

    public static EventBatch getDefaultInstance() {
        return defaultInstance;
    }
}
