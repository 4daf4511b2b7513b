/*
 * Describes one scheduled train, with its stations, train id and type code, date and times, travel
 * and delay times, and price. It also carries bookability with an available-from date, notes in
 * two languages, and a set of amenity flags. Unlike the booking models in this package, it does
 * not extend LitePalSupport and has no clone. It is an in-memory value, filled through setters and
 * read through getters. Every accessor is a direct field read or write with no validation or
 * conversion.
 */
package eldevik.busplus.models;

public class TrainModel {
  private String departureStationName;
  private String departureStationNameEn;
  /**
   * These booking-code fields share their names with fields in TrainBookModel, but nothing here
   * converts between the two classes. A caller turning a train into a booking must copy the codes
   * across itself.
   */
  private String departureStationBookingCode;
  private String destinationStationName;
  private String destinationStationNameEn;
  private String destinationStationBookingCode;
  private int customTrainTypeCode;
  private String travelRouteType;
  private String trainId;
  private String date;
  private String departureTime;
  private String destinationTime;
  /**
   * travelTime and delayTime are plain ints with no unit fixed in this class. They default to 0,
   * so an unset delay reads the same as no delay.
   */
  private int travelTime;
  /**
   * overnight is stored as given; it is not derived from departureTime and destinationTime, which
   * remain strings.
   */
  private boolean overnight;
  private boolean additionalTrain;
  private boolean dailyService;
  private String note;
  private String noteEn;
  /**
   * The field name carries the is prefix, while its accessors are isBookable and setBookable. The
   * field name and the bean property name bookable therefore differ, which matters when renaming
   * either one.
   */
  private boolean isBookable;
  /**
   * Kept as a string beside isBookable. The two are not linked, so a train can be marked bookable
   * with any date or none.
   */
  private String availableForBookDate;
  private int price;
  private int delayTime;
  /**
   * Amenity and car flags stay false until set.
   */
  private boolean bikeAvailable;
  private boolean wheelChairAvailable;
  private boolean breastFeedingAvailable;
  private boolean businessCar;
  private boolean familyCar;
  private boolean diningAvailable;

  /**
   * Declared apart from the train data, and uses the same is-prefix field pattern as isBookable,
   * with accessors isBookmarkAdded and setBookmarkAdded.
   */
  private boolean isBookmarkAdded;

  public String getAvailableForBookDate() {
    return availableForBookDate;
  }

  public int getCustomTrainTypeCode() {
    return customTrainTypeCode;
  }

  public String getDate() {
    return date;
  }

  public int getDelayTime() {
    return delayTime;
  }

  public String getDepartureStationBookingCode() {
    return departureStationBookingCode;
  }

  public String getDepartureStationName() {
    return departureStationName;
  }

  public String getDepartureStationNameEn() {
    return departureStationNameEn;
  }

  public String getDepartureTime() {
    return departureTime;
  }

  public String getDestinationStationBookingCode() {
    return destinationStationBookingCode;
  }

  public String getDestinationStationName() {
    return destinationStationName;
  }

  public String getDestinationStationNameEn() {
    return destinationStationNameEn;
  }

  public String getDestinationTime() {
    return destinationTime;
  }

  /**
   * note and noteEn are independent, and neither falls back to the other when null. A caller
   * choosing a note by language must handle a missing translation.
   */
  public String getNote() {
    return note;
  }

  public String getNoteEn() {
    return noteEn;
  }

  public int getPrice() {
    return price;
  }

  public String getTrainId() {
    return trainId;
  }

  public String getTravelRouteType() {
    return travelRouteType;
  }

  public int getTravelTime() {
    return travelTime;
  }

  public boolean isAdditionalTrain() {
    return additionalTrain;
  }

  public boolean isBikeAvailable() {
    return bikeAvailable;
  }

  public boolean isBookable() {
    return isBookable;
  }

  public boolean isBookmarkAdded() {
    return isBookmarkAdded;
  }

  public boolean isBreastFeedingAvailable() {
    return breastFeedingAvailable;
  }

  public boolean isBusinessCar() {
    return businessCar;
  }

  public boolean isDailyService() {
    return dailyService;
  }

  public boolean isDiningAvailable() {
    return diningAvailable;
  }

  public boolean isFamilyCar() {
    return familyCar;
  }

  public boolean isOvernight() {
    return overnight;
  }

  public boolean isWheelChairAvailable() {
    return wheelChairAvailable;
  }

  public void setAdditionalTrain(boolean additionalTrain) {
    this.additionalTrain = additionalTrain;
  }

  public void setAvailableForBookDate(String availableForBookDate) {
    this.availableForBookDate = availableForBookDate;
  }

  public void setBikeAvailable(boolean bikeAvailable) {
    this.bikeAvailable = bikeAvailable;
  }

  public void setBookable(boolean bookable) {
    isBookable = bookable;
  }

  public void setBookmarkAdded(boolean bookmarkAdded) {
    isBookmarkAdded = bookmarkAdded;
  }

  public void setBreastFeedingAvailable(boolean breastFeedingAvailable) {
    this.breastFeedingAvailable = breastFeedingAvailable;
  }

  public void setBusinessCar(boolean businessCar) {
    this.businessCar = businessCar;
  }

  public void setCustomTrainTypeCode(int customTrainTypeCode) {
    this.customTrainTypeCode = customTrainTypeCode;
  }

  public void setDailyService(boolean dailyService) {
    this.dailyService = dailyService;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setDelayTime(int delayTime) {
    this.delayTime = delayTime;
  }

  public void setDepartureStationBookingCode(String departureStationBookingCode) {
    this.departureStationBookingCode = departureStationBookingCode;
  }

  public void setDepartureStationName(String departureStationName) {
    this.departureStationName = departureStationName;
  }

  public void setDepartureStationNameEn(String departureStationNameEn) {
    this.departureStationNameEn = departureStationNameEn;
  }

  public void setDepartureTime(String departureTime) {
    this.departureTime = departureTime;
  }

  public void setDestinationStationBookingCode(String destinationStationBookingCode) {
    this.destinationStationBookingCode = destinationStationBookingCode;
  }

  public void setDestinationStationName(String destinationStationName) {
    this.destinationStationName = destinationStationName;
  }

  public void setDestinationStationNameEn(String destinationStationNameEn) {
    this.destinationStationNameEn = destinationStationNameEn;
  }

  public void setDestinationTime(String destinationTime) {
    this.destinationTime = destinationTime;
  }

  public void setDiningAvailable(boolean diningAvailable) {
    this.diningAvailable = diningAvailable;
  }

  public void setFamilyCar(boolean familyCar) {
    this.familyCar = familyCar;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setNoteEn(String noteEn) {
    this.noteEn = noteEn;
  }

  public void setOvernight(boolean overnight) {
    this.overnight = overnight;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setTrainId(String trainId) {
    this.trainId = trainId;
  }

  public void setTravelRouteType(String travelRouteType) {
    this.travelRouteType = travelRouteType;
  }

  public void setTravelTime(int travelTime) {
    this.travelTime = travelTime;
  }

  public void setWheelChairAvailable(boolean wheelChairAvailable) {
    this.wheelChairAvailable = wheelChairAvailable;
  }
}
