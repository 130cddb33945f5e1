import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step: aapt 1 always gives the resources package id 0x7f, while the committed R.java uses
 * 0x61. This copies the resource apk and sets 0x61 in resources.arsc's package chunk and in every
 * compiled XML file's attribute references to the own package.
 * Usage: java RewritePackageId.java in.ap_ out.ap_
 */
public class RewritePackageId {
    private static final int OLD_ID = 0x7f;
    private static final int NEW_ID = 0x61;

    public static void main(String[] args) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = readAll(in);
                ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getName().equals("resources.arsc")) {
                    rewriteTable(buffer);
                } else if (entry.getName().endsWith(".xml") && data.length > 8 && buffer.getShort(0) == 0x0003) {
                    rewriteXml(buffer);
                }
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    /** The table header is followed by the global string pool and the package chunks (0x0200). */
    private static void rewriteTable(ByteBuffer buffer) {
        int offset = buffer.getShort(2);
        while (offset < buffer.limit()) {
            if (buffer.getShort(offset) == 0x0200 && buffer.getInt(offset + 8) == OLD_ID) {
                buffer.putInt(offset + 8, NEW_ID);
            }
            offset += buffer.getInt(offset + 4);
        }
    }

    /** Start-element nodes (0x0102) hold attributes whose typed value may reference a resource. */
    private static void rewriteXml(ByteBuffer buffer) {
        int offset = buffer.getShort(2);
        while (offset < buffer.limit()) {
            if (buffer.getShort(offset) == 0x0102) {
                int ext = offset + buffer.getShort(offset + 2);
                int attributeStart = buffer.getShort(ext + 8);
                int attributeSize = buffer.getShort(ext + 10);
                int count = buffer.getShort(ext + 12);
                for (int i = 0; i < count; i++) {
                    int attribute = ext + attributeStart + i * attributeSize;
                    byte type = buffer.get(attribute + 15);
                    int data = buffer.getInt(attribute + 16);
                    if ((type == 0x01 || type == 0x02) && data >>> 24 == OLD_ID) {
                        buffer.putInt(attribute + 16, (NEW_ID << 24) | (data & 0xffffff));
                    }
                }
            }
            offset += buffer.getInt(offset + 4);
        }
    }
}
