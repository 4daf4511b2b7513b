/*
 * Stores the outcome of a train booking as a record that LitePal can persist. It holds the order
 * code, the route and times, car and seat numbers, the ticket count and price, three check-in
 * times, an id number and four status flags. Car and seat numbers are kept both as single strings
 * and as lists. The lists start empty and are never replaced: clone refills them, and callers can
 * change them through their getters. Apart from clone, every method is a plain accessor with no
 * checks.
 */
package eldevik.busplus.models;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class TrainBookResultModel extends LitePalSupport {
  private String orderCode;
  private String dept;
  private String deptEn;
  private String dest;
  private String destEn;
  private String ticketDate;
  private String departureTime;
  private String destinationTime;
  /**
   * carNumber and seatNumber have no setters, so within this class they change only through clone.
   */
  private String carNumber;
  /**
   * Initialised eagerly, so getCarNumbers never returns null on a new object and clone can call
   * clear and addAll on it.
   */
  private List<String> carNumbers = new ArrayList<>();
  private String seatNumber;
  private List<String> seatNumbers = new ArrayList<>();
  private String trainId;
  private int customTrainTypeCode;
  private String travelRouteType;
  /**
   * ticketCount is stored apart from the list sizes; nothing here keeps it equal to
   * seatNumbers.size(), and price has no link to the count.
   */
  private int ticketCount;
  private int price;
  private String onSiteCheckInTime;
  private String convenienceStoreCheckInTime;
  private String onlineCheckInTime;
  private String idNumber;
  private String date;
  /**
   * The four status flags are independent booleans. Nothing stops a combination such as paid and
   * canceled both being true, so callers decide which one wins.
   */
  private boolean canceled;
  private boolean paid;
  private boolean expired;
  private boolean refunded;

  /**
   * Copies every declared field from the given result into this one. Scalars and Strings are
   * assigned directly, but the two lists are cleared and refilled rather than reassigned. This
   * instance therefore keeps its own list objects, and later changes to the source's lists do not
   * show up here. State inherited from LitePalSupport is not copied.
   */
  public void clone(TrainBookResultModel trainBookResultModel) {
    dept = trainBookResultModel.dept;
    deptEn = trainBookResultModel.deptEn;
    dest = trainBookResultModel.dest;
    destEn = trainBookResultModel.destEn;
    orderCode = trainBookResultModel.orderCode;
    departureTime = trainBookResultModel.departureTime;
    destinationTime = trainBookResultModel.destinationTime;
    carNumber = trainBookResultModel.carNumber;
    seatNumber = trainBookResultModel.seatNumber;
    // Clearing first matters because addAll alone would append. Cloning a result holding seats A
    // and B into one already holding C would otherwise leave C, A, B instead of A, B.
    carNumbers.clear();
    carNumbers.addAll(trainBookResultModel.carNumbers);
    seatNumbers.clear();
    seatNumbers.addAll(trainBookResultModel.seatNumbers);
    ticketDate = trainBookResultModel.ticketDate;
    trainId = trainBookResultModel.trainId;
    customTrainTypeCode = trainBookResultModel.customTrainTypeCode;
    travelRouteType = trainBookResultModel.travelRouteType;
    ticketCount = trainBookResultModel.ticketCount;
    price = trainBookResultModel.price;
    onSiteCheckInTime = trainBookResultModel.onSiteCheckInTime;
    convenienceStoreCheckInTime = trainBookResultModel.convenienceStoreCheckInTime;
    onlineCheckInTime = trainBookResultModel.onlineCheckInTime;
    idNumber = trainBookResultModel.idNumber;
    date = trainBookResultModel.date;
    canceled = trainBookResultModel.canceled;
    paid = trainBookResultModel.paid;
    expired = trainBookResultModel.expired;
    refunded = trainBookResultModel.refunded;
  }

  public String getCarNumber() {
    return carNumber;
  }

  /**
   * Returns the live list, not a copy, so adding to or removing from it changes this model
   * directly. Outside clone, this is the only way in this class to modify the list.
   */
  public List<String> getCarNumbers() {
    return carNumbers;
  }

  public String getConvenienceStoreCheckInTime() {
    return convenienceStoreCheckInTime;
  }

  public int getCustomTrainTypeCode() {
    return customTrainTypeCode;
  }

  public String getDate() {
    return date;
  }

  public String getDepartureTime() {
    return departureTime;
  }

  public String getDept() {
    return dept;
  }

  public String getDeptEn() {
    return deptEn;
  }

  public String getDest() {
    return dest;
  }

  public String getDestEn() {
    return destEn;
  }

  public String getDestinationTime() {
    return destinationTime;
  }

  public String getIdNumber() {
    return idNumber;
  }

  public String getOnSiteCheckInTime() {
    return onSiteCheckInTime;
  }

  public String getOnlineCheckInTime() {
    return onlineCheckInTime;
  }

  public String getOrderCode() {
    return orderCode;
  }

  public int getPrice() {
    return price;
  }

  public String getSeatNumber() {
    return seatNumber;
  }

  public List<String> getSeatNumbers() {
    return seatNumbers;
  }

  public int getTicketCount() {
    return ticketCount;
  }

  public String getTicketDate() {
    return ticketDate;
  }

  public String getTrainId() {
    return trainId;
  }

  public String getTravelRouteType() {
    return travelRouteType;
  }

  /**
   * Status getters report the flags exactly as last set or cloned; on a new instance all four are
   * false.
   */
  public boolean isCanceled() {
    return canceled;
  }

  public boolean isExpired() {
    return expired;
  }

  public boolean isPaid() {
    return paid;
  }

  public boolean isRefunded() {
    return refunded;
  }

  public void setCanceled(boolean canceled) {
    this.canceled = canceled;
  }

  public void setConvenienceStoreCheckInTime(String convenienceStoreCheckInTime) {
    this.convenienceStoreCheckInTime = convenienceStoreCheckInTime;
  }

  public void setCustomTrainTypeCode(int customTrainTypeCode) {
    this.customTrainTypeCode = customTrainTypeCode;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setDepartureTime(String departureTime) {
    this.departureTime = departureTime;
  }

  public void setDept(String dept) {
    this.dept = dept;
  }

  public void setDeptEn(String deptEn) {
    this.deptEn = deptEn;
  }

  public void setDest(String dest) {
    this.dest = dest;
  }

  public void setDestEn(String destEn) {
    this.destEn = destEn;
  }

  public void setDestinationTime(String destinationTime) {
    this.destinationTime = destinationTime;
  }

  public void setExpired(boolean expired) {
    this.expired = expired;
  }

  public void setIdNumber(String idNumber) {
    this.idNumber = idNumber;
  }

  public void setOnSiteCheckInTime(String onSiteCheckInTime) {
    this.onSiteCheckInTime = onSiteCheckInTime;
  }

  public void setOnlineCheckInTime(String onlineCheckInTime) {
    this.onlineCheckInTime = onlineCheckInTime;
  }

  public void setOrderCode(String orderCode) {
    this.orderCode = orderCode;
  }

  public void setPaid(boolean paid) {
    this.paid = paid;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setRefunded(boolean refunded) {
    this.refunded = refunded;
  }

  public void setTicketCount(int ticketCount) {
    this.ticketCount = ticketCount;
  }

  public void setTicketDate(String ticketDate) {
    this.ticketDate = ticketDate;
  }

  public void setTrainId(String trainId) {
    this.trainId = trainId;
  }

  public void setTravelRouteType(String travelRouteType) {
    this.travelRouteType = travelRouteType;
  }
}
