package eldevik.busplus.models;

/**
 * One stop of a train on a date, as the timetable gives it: the station and its times ("HH:mm";
 * the first stop has no arrival and the last no departure).
 */
public class TrainStopModel {
    public String stationId;
    public String stationName;
    public String stationNameEn;
    /**
     * The first stop has no arrival and the last no departure, so check both before parsing
     * "HH:mm".
     */
    public String arrivalTime;
    public String departureTime;
}
