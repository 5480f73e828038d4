package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveStore {

    /**
     * The value is written with writeUTF (2-byte length prefix), which is what loadString's
     * readUTF expects. An existing key is overwritten in place, and a new key is appended. Returns
     * false when nothing was written, e.g. with every slot used or too little space.
     */
    public final boolean saveString(String storeName, String key, String value) {
        RecordStorage recordStorage = new RecordStorage(storeName, 4);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        boolean saved = false;

        try {
            dataOutputStream.writeUTF(value);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            SaveRecord saveRecord = new SaveRecord(key, dataInputStream);
            // Existence is checked with a full loadString scan before searching again for the
            // index to update.
            if (loadString(storeName, key) != null) {
                for (int i = 0; i < recordStorage.count; ++i) {
                    if (recordStorage.getName(i).equals(key)) {
                        saved = recordStorage.updateRecord(i, saveRecord);
                        break;
                    }
                }
            } else {
                saved = recordStorage.addRecord(saveRecord);
            }

            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Returns null when the store is empty or the key is absent. If a key repeats, the last match
     * wins.
     */
    public static String loadString(String storeName, String key) {
        String result = null;
        ByteArrayInputStream bais = null;

        RecordStorage storage = new RecordStorage(storeName, 4);
        if (storage.count > 0) {
            for (int i = 0; i < storage.count; ++i) {
                SaveRecord record = storage.getEntry(i);
                if (storage.getName(i).equals(key)) {
                    bais = new ByteArrayInputStream(record.data);
                    DataInputStream input = new DataInputStream(bais);

                    try {
                        result = input.readUTF();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the 0-based comma-separated field, e.g. "a,b,c" gives "b" for index 1 and "c" for
     * index 2. Index 3 or beyond gives null. Text without commas comes back whole for index 0, and
     * index 1 or beyond gives null.
     */
    public static String splitField(String str, int index) {
        int start = str.indexOf(',');
        // Counts the steps that land on or past the last field; text without commas is on it.
        int fieldCounter = start == -1 ? 1 : 0;
        if (index > 0) {
            for (int i = 0; i < index; ++i) {
                str = str.substring(start + 1);
                if ((start = str.indexOf(',')) == -1) {
                    ++fieldCounter;
                }
            }
        }

        if (start != -1) {
            str = str.substring(0, start);
        } else if (fieldCounter > 1) {
            str = null;
        }

        return str;
    }
}
