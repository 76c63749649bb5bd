/*
 * Holds one immutable tracking event: message, subtitle, time text, an OrderStatus and the header
 * text. Every field is set once in the constructor and only read through getters.
 */
package id.RESI;

/**
 * One tracking event; events with the same headerDate share a day header.
 */
public class TimeLineModel {

    private final String message;
    private final String subtitle;
    private final String dateTime;
    private final OrderStatus status;
    private final String headerDate;

    /**
     * Stores every value as given, with no checks, so a null string or status passes straight
     * through to its getter.
     */
    public TimeLineModel(String message, String subtitle, String dateTime, OrderStatus status, String headerDate) {
        this.message = message;
        this.subtitle = subtitle;
        this.dateTime = dateTime;
        this.status = status;
        this.headerDate = headerDate;
    }

    public String getMessage() {
        return message;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDateTime() {
        return dateTime;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public String getHeaderDate() {
        return headerDate;
    }
}
