/*
 * Plain holder for one address record, with latitude and longitude starting at 0.0.
 */
package eldevik.busplus.models;

public class AddressModel {
    public String id;
    public String name;
    public String address;
    public String type;
    public String placeId;
    public double lat = 0.0;
    public double lng = 0.0;
    public String updatedAt;
}
