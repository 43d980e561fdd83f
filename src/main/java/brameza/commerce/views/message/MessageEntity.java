package brameza.commerce.views.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message category of the message tab: its id, Chinese and English titles and the page path
 * on the school server. Parcelable so the list can travel in fragment arguments.
 */
public class MessageEntity implements Parcelable {
    final String id;
    final String titleZh;
    final String titleEn;
    final String url;

    public MessageEntity(String id, String titleZh, String titleEn, String url) {
        this.id = id;
        this.titleZh = titleZh;
        this.titleEn = titleEn;
        this.url = url;
    }

    protected MessageEntity(Parcel in) {
        id = in.readString();
        titleZh = in.readString();
        titleEn = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(titleZh);
        dest.writeString(titleEn);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageEntity> CREATOR = new Creator<MessageEntity>() {
        @Override
        public MessageEntity createFromParcel(Parcel in) {
            return new MessageEntity(in);
        }

        @Override
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };
}
