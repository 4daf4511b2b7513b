/*
 * A plain holder for a profile's int id, name, email, avatar and two timestamp strings.
 */
package eldevik.busplus.models;

public class ProfileModel {
    public int id;
    public String name;
    public String email;
    public String avatar;
    public String createdAt;
    public String updatedAt;
}
