/*
 * Holds one train booking request as a record that LitePal can persist. It keeps the departure and
 * destination station details, an outbound leg, and a return leg; each leg has a date, times,
 * train id, type code, route type, price and station booking codes. Because it extends
 * LitePalSupport, an instance can be saved and queried through LitePal, which maps the declared
 * fields to table columns. Values enter one at a time through the setters, or all at once through
 * clone, which overwrites every field from another instance. No field is validated or derived, and
 * all dates and times stay as strings exactly as set.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class TrainBookModel extends LitePalSupport {
  /**
   * The dept fields describe the departure side and the dest fields the destination side, each as
   * a name, an English name, a code and a key. Nothing here ties the four together, so callers
   * must keep them consistent.
   */
  private String dept;
  private String deptEn;
  private String deptCode;
  private String deptKey;
  private String dest;
  private String destEn;
  private String destCode;
  private String destKey;
  /**
   * The outbound date and both times are unparsed strings, so their format and their ordering are
   * whatever the caller stores.
   */
  private String date;
  private String departureTime;
  private String destinationTime;
  private String trainId;
  /**
   * Int fields default to 0 until set, so an unset type code or price cannot be told apart from a
   * real zero.
   */
  private int customTrainTypeCode;
  private String travelRouteType;
  private int price;
  private String departureStationBookingCode;
  private String destinationStationBookingCode;
  /**
   * The return-leg fields mirror the outbound ones one for one. For a one-way booking they stay
   * null or 0, since nothing here clears or checks them.
   */
  private String returnDate;
  private String returnDepartureTime;
  private String returnDestinationTime;
  private String returnTrainId;
  private int returnCustomTrainTypeCode;
  private String returnTravelRouteType;
  private int returnPrice;
  private String returnDepartureStationBookingCode;
  private String returnDestinationStationBookingCode;
  private String availableForBookDate;

  /**
   * Overwrites this instance field by field with the given model's values, giving a shallow copy;
   * sharing the Strings is harmless because they are immutable. It is an overload, not an override
   * of Object.clone, and it returns nothing. State inherited from LitePalSupport, such as the
   * saved record's id, is not copied, so the target keeps its own identity. A null argument throws
   * NullPointerException on the first read, before any field has changed.
   */
  public void clone(TrainBookModel trainBookModel) {
    dept = trainBookModel.dept;
    deptEn = trainBookModel.deptEn;
    deptCode = trainBookModel.deptCode;
    deptKey = trainBookModel.deptKey;
    dest = trainBookModel.dest;
    destEn = trainBookModel.destEn;
    destCode = trainBookModel.destCode;
    destKey = trainBookModel.destKey;
    date = trainBookModel.date;
    departureTime = trainBookModel.departureTime;
    destinationTime = trainBookModel.destinationTime;
    trainId = trainBookModel.trainId;
    customTrainTypeCode = trainBookModel.customTrainTypeCode;
    travelRouteType = trainBookModel.travelRouteType;
    price = trainBookModel.price;
    departureStationBookingCode = trainBookModel.departureStationBookingCode;
    destinationStationBookingCode = trainBookModel.destinationStationBookingCode;
    // The return leg is copied even when the source has none, so a round trip held by this
    // instance is replaced by the source's null and 0 values.
    returnDate = trainBookModel.returnDate;
    returnDepartureTime = trainBookModel.returnDepartureTime;
    returnDestinationTime = trainBookModel.returnDestinationTime;
    returnTrainId = trainBookModel.returnTrainId;
    returnCustomTrainTypeCode = trainBookModel.returnCustomTrainTypeCode;
    returnTravelRouteType = trainBookModel.returnTravelRouteType;
    returnPrice = trainBookModel.returnPrice;
    returnDepartureStationBookingCode = trainBookModel.returnDepartureStationBookingCode;
    returnDestinationStationBookingCode = trainBookModel.returnDestinationStationBookingCode;
    // The assignments are independent, so their order does not matter. A field added to the class
    // but left out here would keep the target's old value after clone.
    availableForBookDate = trainBookModel.availableForBookDate;
  }

  /**
   * Getters return the stored value unchanged; none formats it or substitutes a default, so unset
   * strings come back as null.
   */
  public String getAvailableForBookDate() {
    return availableForBookDate;
  }

  public int getCustomTrainTypeCode() {
    return customTrainTypeCode;
  }

  public String getDate() {
    return date;
  }

  public String getDepartureStationBookingCode() {
    return departureStationBookingCode;
  }

  public String getDepartureTime() {
    return departureTime;
  }

  public String getDept() {
    return dept;
  }

  public String getDeptCode() {
    return deptCode;
  }

  public String getDeptEn() {
    return deptEn;
  }

  public String getDeptKey() {
    return deptKey;
  }

  public String getDest() {
    return dest;
  }

  public String getDestCode() {
    return destCode;
  }

  public String getDestEn() {
    return destEn;
  }

  public String getDestKey() {
    return destKey;
  }

  public String getDestinationStationBookingCode() {
    return destinationStationBookingCode;
  }

  public String getDestinationTime() {
    return destinationTime;
  }

  public int getPrice() {
    return price;
  }

  public int getReturnCustomTrainTypeCode() {
    return returnCustomTrainTypeCode;
  }

  public String getReturnDate() {
    return returnDate;
  }

  public String getReturnDepartureStationBookingCode() {
    return returnDepartureStationBookingCode;
  }

  public String getReturnDepartureTime() {
    return returnDepartureTime;
  }

  public String getReturnDestinationStationBookingCode() {
    return returnDestinationStationBookingCode;
  }

  public String getReturnDestinationTime() {
    return returnDestinationTime;
  }

  /**
   * The return price is kept apart from price, and no total is computed here, so any combined fare
   * must be summed by the caller.
   */
  public int getReturnPrice() {
    return returnPrice;
  }

  public String getReturnTrainId() {
    return returnTrainId;
  }

  public String getReturnTravelRouteType() {
    return returnTravelRouteType;
  }

  public String getTrainId() {
    return trainId;
  }

  public String getTravelRouteType() {
    return travelRouteType;
  }

  /**
   * Setters store the argument as given and accept null or empty strings and any int, including
   * negatives.
   */
  public void setAvailableForBookDate(String availableForBookDate) {
    this.availableForBookDate = availableForBookDate;
  }

  public void setCustomTrainTypeCode(int customTrainTypeCode) {
    this.customTrainTypeCode = customTrainTypeCode;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setDepartureStationBookingCode(String departureStationBookingCode) {
    this.departureStationBookingCode = departureStationBookingCode;
  }

  public void setDepartureTime(String departureTime) {
    this.departureTime = departureTime;
  }

  public void setDept(String dept) {
    this.dept = dept;
  }

  public void setDeptCode(String deptCode) {
    this.deptCode = deptCode;
  }

  public void setDeptEn(String deptEn) {
    this.deptEn = deptEn;
  }

  public void setDeptKey(String deptKey) {
    this.deptKey = deptKey;
  }

  public void setDest(String dest) {
    this.dest = dest;
  }

  public void setDestCode(String destCode) {
    this.destCode = destCode;
  }

  public void setDestEn(String destEn) {
    this.destEn = destEn;
  }

  public void setDestKey(String destKey) {
    this.destKey = destKey;
  }

  public void setDestinationStationBookingCode(String destinationStationBookingCode) {
    this.destinationStationBookingCode = destinationStationBookingCode;
  }

  public void setDestinationTime(String destinationTime) {
    this.destinationTime = destinationTime;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setReturnCustomTrainTypeCode(int returnCustomTrainTypeCode) {
    this.returnCustomTrainTypeCode = returnCustomTrainTypeCode;
  }

  public void setReturnDate(String returnDate) {
    this.returnDate = returnDate;
  }

  public void setReturnDepartureStationBookingCode(String returnDepartureStationBookingCode) {
    this.returnDepartureStationBookingCode = returnDepartureStationBookingCode;
  }

  public void setReturnDepartureTime(String returnDepartureTime) {
    this.returnDepartureTime = returnDepartureTime;
  }

  public void setReturnDestinationStationBookingCode(String returnDestinationStationBookingCode) {
    this.returnDestinationStationBookingCode = returnDestinationStationBookingCode;
  }

  public void setReturnDestinationTime(String returnDestinationTime) {
    this.returnDestinationTime = returnDestinationTime;
  }

  public void setReturnPrice(int returnPrice) {
    this.returnPrice = returnPrice;
  }

  public void setReturnTrainId(String returnTrainId) {
    this.returnTrainId = returnTrainId;
  }

  public void setReturnTravelRouteType(String returnTravelRouteType) {
    this.returnTravelRouteType = returnTravelRouteType;
  }

  public void setTrainId(String trainId) {
    this.trainId = trainId;
  }

  public void setTravelRouteType(String travelRouteType) {
    this.travelRouteType = travelRouteType;
  }
}
