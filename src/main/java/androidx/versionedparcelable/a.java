package androidx.versionedparcelable;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import androidx.collection.ArrayMap;

/**
 * A {@link VersionedParcel} that reads and writes its data through a {@link Parcel}.
 */
class a extends VersionedParcel {

    /**
     * Maps each field id to the parcel position of its size placeholder, so closeField() can patch the size
     * once the field's data is written.
     */
    private final SparseIntArray d = new SparseIntArray();
    private final Parcel e;
    private final int f;
    private final int g;
    private final String h;

    // Id of the field whose header was read last
    private int k = -1;

    // Position of the next field header to read
    private int j = 0;

    // Id of the field currently being written
    private int i = -1;

    private a(Parcel p, int offset, int end, String prefix,
            ArrayMap<String, Method> inflater,
            ArrayMap<String, Method> deflater,
            ArrayMap<String, Class> deflaterClass) {
        super(inflater, deflater, deflaterClass);
        e = p;
        f = offset;
        g = end;
        // Reading starts at the first field header of this section.
        j = f;
        h = prefix;
    }

    a(Parcel p) {
        // Covers the parcel from its current position to its end, with empty caches and no indent
        // prefix.
        this(p, p.dataPosition(), p.dataSize(), "", new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    /**
     * Advance to the next field. This will check if the field has been written into the parcel
     * followed by a fieldId. If that fieldId matches what we expect it to be, we return
     * true. Otherwise, we assume it was not written and we should return false.
     */
    @Override
    public boolean readField(int fieldId) {
        while (j < g) {
            if (k == fieldId) {
                return true;
            }

            // Ids are compared as decimal strings, so 10 sorts before 9; a larger id means the
            // wanted field was skipped or never written.
            if (String.valueOf(k).compareTo(String.valueOf(fieldId)) > 0) {
                return false; // We've passed it, unknown field.
            }

            // Each header is a size then an id; the size counts from the header start, so j + size
            // is the next header.
            e.setDataPosition(j);
            int size = e.readInt();
            k = e.readInt();
            j += size;
        }

        // The loop ends at the section end without re-checking the last header read, so that
        // header is matched here.
        if (k != fieldId) {
            return false;
        }

        return true;
    }

    /**
     * Starts a field whose size is not known yet. A placeholder size and the field id are
     * written, and the position of the size is remembered so that {@link #closeField()} can fill it in.
     */
    @Override
    public void setOutputField(int fieldId) {
        // Closes the previous field first so its size is patched before a new one starts.
        closeField();
        i = fieldId;
        d.put(i, e.dataPosition());
        writeInt(0); // Placeholder size, filled in later by closeField().
        writeInt(i); // The field id follows the size.
    }

    /**
     * Sets the end of a variable sized field. We assume that the size has been written as a 0 at
     * the position stored in the map for the field id.
     */
    @Override
    public void closeField() {
        if (i >= 0) {
            int pos = d.get(i);

            int dataPos = e.dataPosition();
            e.setDataPosition(pos);
            // Size spans from the placeholder to the current position, header included; a
            // placeholder at 8 with data ending at 28 stores 20.
            e.writeInt(dataPos - pos);
            e.setDataPosition(dataPos);
        }
    }

    /**
     * Creates a parcel that reads and writes from the current position up to the end of the
     * current section of this parcel.
     */
    @Override
    protected VersionedParcel createSubParcel() {
        int position = j;
        // If no header was read yet, the child section runs to this section's end rather than
        // ending where it starts.
        if (position == f) {
            position = g;
        }
        return new a(e, e.dataPosition(), position,
                h + "  ", mReadCache, mWriteCache, mParcelizerCache);
    }

    @Override
    public void writeByteArray(byte[] val) {
        // Length -1 marks null; readByteArray() returns null for any negative length.
        if (val != null) {
            e.writeInt(val.length);
            e.writeByteArray(val);
        } else {
            e.writeInt(-1);
        }
    }

    @Override
    public void writeInt(int val) {
        e.writeInt(val);
    }

    @Override
    public void writeString(String val) {
        e.writeString(val);
    }

    @Override
    public void writeParcelable(Parcelable val) {
        e.writeParcelable(val, 0);
    }

    @Override
    public int readInt() {
        return e.readInt();
    }

    @Override
    public String readString() {
        return e.readString();
    }

    @Override
    public byte[] readByteArray() {
        int size = e.readInt();
        if (size < 0) {
            return null;
        } else {
            byte[] result = new byte[size];
            e.readByteArray(result);
            return result;
        }
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return e.readParcelable(getClass().getClassLoader());
    }

    // The remaining reads and writes map one to one onto the Parcel's own.

    @Override
    public void writeByteArray(byte[] val, int offset, int len) {
        // Same layout as writeByteArray(byte[]): the length, or -1 for null, then the bytes.
        if (val != null) {
            e.writeInt(len);
            e.writeByteArray(val, offset, len);
        } else {
            e.writeInt(-1);
        }
    }

    @Override
    protected void writeCharSequence(CharSequence val) {
        TextUtils.writeToParcel(val, e, 0);
    }

    @Override
    public void writeLong(long val) {
        e.writeLong(val);
    }

    @Override
    public void writeFloat(float val) {
        e.writeFloat(val);
    }

    @Override
    public void writeDouble(double val) {
        e.writeDouble(val);
    }

    @Override
    public void writeStrongBinder(IBinder val) {
        e.writeStrongBinder(val);
    }

    @Override
    public void writeStrongInterface(IInterface val) {
        e.writeStrongInterface(val);
    }

    @Override
    public void writeBoolean(boolean val) {
        e.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeBundle(Bundle val) {
        e.writeBundle(val);
    }

    @Override
    protected CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
    }

    @Override
    public long readLong() {
        return e.readLong();
    }

    @Override
    public float readFloat() {
        return e.readFloat();
    }

    @Override
    public double readDouble() {
        return e.readDouble();
    }

    @Override
    public IBinder readStrongBinder() {
        return e.readStrongBinder();
    }

    @Override
    public boolean readBoolean() {
        return e.readInt() != 0;
    }

    @Override
    public Bundle readBundle() {
        return e.readBundle(getClass().getClassLoader());
    }
}
