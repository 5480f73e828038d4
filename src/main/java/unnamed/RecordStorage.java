/*
 * Keeps up to a fixed number of save slots in one named RMS record store; each record holds a UTF
 * name followed by the bytes SaveRecord writes. The constructor scans the store into recordIds and
 * names, and every successful add or update rescans it, so slot indexes follow the store's
 * enumeration rather than call order. Each operation opens the store, creating it if absent, and
 * closes it in a finally block, so no handle is held between calls. Only names are cached by
 * default; getEntry then reads the full record on demand.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS 存档管理器
 *
 * <p>每条记录先写入 UTF 名字，再写入存档数据。</p>
 */
public final class RecordStorage {

    /** 记录存储名（RMS key） */
    public String name;
    /** 最大记录数 */
    private int maxRecords = 5;
    /** recordId[] 存储各槽位的 RMS recordId */
    public int[] recordIds;
    /** 当前有效记录数 */
    public int count;
    /** 各槽位的名字 */
    public String[] names;
    /** 各槽位的存档数据（仅在全量加载模式下使用） */
    public SaveRecord[] entries;
    /** true = 只缓存名字，按需从 RMS 读取存档；false = 全部加载到内存 */
    private boolean indexOnly;

    // ========== 构造 ==========

    /**
     * @param recordName  RMS 存储名称
     * @param slots       最大存档槽位数
     */
    public RecordStorage(String recordName, int slots) {
        // The public constructor always uses name-only caching.
        this(recordName, slots, true);
    }

    /**
     * @param recordName  RMS 存储名称
     * @param slots       最大存档槽位数
     * @param loadNames   true = 只缓存名字，false = 全部加载到内存
     */
    private RecordStorage(String recordName, int slots, boolean loadNames) {
        this.name = recordName;
        this.maxRecords = slots;
        this.recordIds = new int[this.maxRecords];
        this.names = new String[slots];
        this.count = 0;
        this.indexOnly = loadNames;
        // entries is allocated only in full-load mode; in name-only mode it stays null and
        // getEntry never reads it.
        if (!loadNames) {
            this.entries = new SaveRecord[slots];
        }
        reloadIndex();
    }

    // ========== 写入 ==========

    /**
     * 添加一条新存档记录到 RMS 末尾
     */
    public final boolean addRecord(SaveRecord entry) {
        // A full slot table refuses new records, even if the store itself has room.
        if (this.count >= this.recordIds.length) {
            return false;
        }

        RecordStore rs1 = null;
        try {
            rs1 = RecordStore.openRecordStore(this.name, true);
            int avail = rs1.getSizeAvailable();

            // 编码 saved 数据
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(buf);
            dos.writeUTF(entry.key);
            entry.writeTo(dos);
            dos.close();

            byte[] data = buf.toByteArray();
            // The store must have strictly more free bytes than the record: a 120-byte record is
            // refused with 120 available and written with 121. This return still runs the finally
            // block, so the store is closed.
            if (avail <= data.length) {
                return false;
            }
            rs1.addRecord(data, 0, data.length);

            // 刷新索引
            readIndex(rs1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (rs1 != null) {
                try {
                    rs1.closeRecordStore();
                } catch (RecordStoreException e) {
                    // 忽略
                }
            }
        }
        return true;
    }

    /**
     * 更新已存在的记录
     */
    public final boolean updateRecord(int index, SaveRecord entry) {
        // Only slots found by the last scan can be updated.
        if (index < 0 || index >= this.count) return false;

        RecordStore rs1 = null;
        try {
            rs1 = RecordStore.openRecordStore(this.name, true);
            int avail = rs1.getSizeAvailable();

            // 编码 saved 数据
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(buf);
            dos.writeUTF(entry.key);
            entry.writeTo(dos);
            dos.close();

            byte[] data = buf.toByteArray();
            // The check uses the full new size, not the growth over the old record.
            if (avail <= data.length) {
                return false;
            }
            rs1.setRecord(this.recordIds[index], data, 0, data.length);

            readIndex(rs1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (rs1 != null) {
                try {
                    rs1.closeRecordStore();
                } catch (RecordStoreException e) {
                    // 忽略
                }
            }
        }
        return true;
    }

    // ========== 查询 ==========

    /**
     * 获取某条记录的名字
     */
    public final String getName(int index) {
        if (index < 0 || index >= this.count) return null;
        return this.names[index];
    }

    /**
     * 加载某条存档的完整数据
     */
    public final SaveRecord getEntry(int index) {
        // Returns null for an out-of-range index, and also when reading or decoding fails, since
        // the exception is only printed.
        if (index < 0 || index >= this.count) return null;

        // 如果已缓存在内存中，直接返回
        if (!this.indexOnly) {
            return this.entries[index];
        }

        // 从 RMS 加载完整数据
        RecordStore rs1 = null;
        SaveRecord entry = null;
        try {
            rs1 = RecordStore.openRecordStore(this.name, true);
            byte[] data = rs1.getRecord(this.recordIds[index]);

            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // 跳过 UTF 名字
            dis.readUTF();
            entry = new SaveRecord(this.names[index], dis);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs1 != null) {
                try {
                    rs1.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
        return entry;
    }

    // ========== 内部：索引刷新 ==========

    /**
     * 从 RMS 加载全部记录的索引信息（名字等）
     */
    private void reloadIndex() {
        RecordStore rs1 = null;
        try {
            rs1 = RecordStore.openRecordStore(this.name, true);
            readIndex(rs1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs1 != null) {
                try {
                    rs1.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 遍历所有 RMS 记录，读取名字
     */
    private final void readIndex(RecordStore rs1) throws Exception {
        // The table is rebuilt from slot 0 on every scan. Records beyond the array length are not
        // listed. A null or empty record still takes a slot and counts, but its name and entry are
        // not read.
        this.count = 0;
        // With no filter, no comparator and keepUpdated false, the enumeration is a snapshot in an
        // implementation-defined order.
        RecordEnumeration re = rs1.enumerateRecords(null, null, false);
        while (re.hasNextElement() && this.count < this.recordIds.length) {
            this.recordIds[this.count] = re.nextRecordId();
            byte[] buf = rs1.getRecord(this.recordIds[this.count]);
            if (buf != null && buf.length > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
                this.names[this.count] = dis.readUTF();
                // 如果不是纯索引模式，也加载完整数据到内存
                if (!this.indexOnly) {
                    this.entries[this.count] = new SaveRecord(this.names[this.count], dis);
                }
                dis.close();
            }
            this.count++;
        }
    }
}
