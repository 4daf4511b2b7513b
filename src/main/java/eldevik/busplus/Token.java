package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder of a single string value.
 */
public class Token implements Parcelable {
  public final String value;

  public Token(Builder builder) {
    value = builder.value;
  }

  /**
   * Reads the single string that writeToParcel writes; both sides must keep the same order.
   */
  public Token(Parcel in) {
    value = in.readString();
  }

  public String getValue() {
    return value;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(value);
  }

  public static final Parcelable.Creator<Token> CREATOR = new Parcelable.Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
          return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
          return new Token[size];
        }
      };

  /**
   * Builder for token instance.
   */
  public static class Builder {

    /** The value of this builder. */
    public String value;

    /**
     * Copies the information from an existing token into the builder.
     */
    public Builder copyFrom(Token token) {
      // A null token leaves the builder unchanged, so build keeps whatever value was already set.
      if (token == null) {
        return this;
      }
      setValue(token.getValue());
      return this;
    }

    /**
     * Reads the information from a parcel and copies the data into the builder.
     */
    public Builder readFromParcel(Parcel in) {
      // Expects a Token written with writeParcelable, which adds class data ahead of the string,
      // unlike the bare string that CREATOR reads. A null entry leaves the builder unchanged.
      return copyFrom((Token) in.readParcelable(Token.class.getClassLoader()));
    }

    /**
     * Builds a token instance.
     */
    public Token build() {
      return new Token(this);
    }

    /**
     * Sets the value for the token to build.
     */
    public Builder setValue(String value) {
      this.value = value;
      return this;
    }
  }
}
