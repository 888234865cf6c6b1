/*
 * Static helpers over java.io, NIO channels and commons-io for reading, writing, appending,
 * copying, moving and deleting files and directories, plus path-string splitting and a charset
 * guess. Failures in write, append, copy and move come back as the exception's text, with an empty
 * string on success, while read returns the bytes of that text in place of content, so callers
 * must tell the two apart by content. Writers first resolve the absolute path and call makedirs on
 * its parent. getFileCharset peeks at two bytes for a byte order mark and otherwise rewinds and
 * scans the whole file with isUTF8 and its bit helpers.
 */
package org.dalrodex.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileOwnerAttributeView;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public class FileIO {

    /* 读文件，返回字节数组 */
    public static byte[] read(String filePath) {
        return read(new File(filePath));
    }
    /* 读文件，返回字节数组 */
    public static byte[] read(File file) {
        FileInputStream in = null;
        ByteArrayOutputStream bos = null;
        WritableByteChannel fcout = null;
        byte[] res = null;
        try {
            // A missing file gives an empty array; an exception while reading gives the bytes of
            // the exception's toString instead of content.
            if (file.exists()) {
                /* 取得文件大小 */
                long fileSize = file.length();
                /* 读文件 */
                in = new FileInputStream(file);
                FileChannel fcIn = in.getChannel();
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                // Presizes the output buffer to the file length so that a file read in one pass
                // needs no regrowth.
                bos = new ByteArrayOutputStream((int)fileSize);
                fcout=Channels.newChannel(bos);
                // Copies in 1024-byte chunks until read returns -1 at end of file; clear readies
                // the buffer for filling, and flip makes the bytes just read available to write.
                while (true) {
                    buffer.clear();
                    int r = fcIn.read(buffer);
                    if (r == -1) {
                        break;
                    }
                    buffer.flip();
                    fcout.write(buffer);
                }
                res = bos.toByteArray();
            } else {
                res = "".getBytes();
            }
        } catch (Exception e) {
            res = e.toString().getBytes();
        } finally {
            if (in != null) {
                try {
                    in.close();
                    bos.close();
                    fcout.close();
                }
                catch (IOException e) {
                }
            }
        }
        return res;
    }

    /* 按行读文件, code 文件编码 */
    public static ArrayList<String> readline(String filepath, String code) {
        List<String> list = new ArrayList<String>();
        BufferedReader br = null;
        InputStreamReader fReader = null;
        try {
            fReader = new InputStreamReader(new FileInputStream(filepath),code);
            br = new BufferedReader(fReader);
            // lines() splits on \n, \r or \r\n and drops the terminators.
            list = br.lines().collect(Collectors.toList());
        } catch (IOException e) {
            // On an I/O error, including an unknown encoding name, the list is empty, as read
            // gives no bytes for a missing file.
            list.clear();
        } finally {
            // Each close has its own try, so a failure closing the reader still lets the next
            // close run.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fReader != null) {
                    fReader.close();
                }
            } catch (Exception e) {
            }
            br = null;
            fReader = null;
        }
        return (ArrayList<String>)list;
    }

    /* 获取目录下文件列表 */
    public static ArrayList<String> dirFilesList(String dirpath) {
        ArrayList<String> list = new ArrayList<String>();
        File f = new File(dirpath);
        // Lists only regular files directly inside dirpath, by name without path; a path that is
        // not a directory, or is given literally as "." or "..", gives an empty list.
        if (f.isDirectory() && !dirpath.equals(".") && !dirpath.equals("..")) {
            File[] files = f.listFiles();
            for(File file : files) {
                if (file.isFile()) {
                    list.add(file.getName());
                }
            }
        }
        return list;
    }

    /* 获取目录下文件列表 */
    public static File[] dirFiles(String dirpath) {
        File f = new File(dirpath);
        // listFiles returns null when the path is not a directory or cannot be read, so callers
        // must check for null.
        return f.listFiles();
    }

    /* 获取目录下目录列表 */
    public static ArrayList<String> dirList(String dirpath) {
        ArrayList<String> list = new ArrayList<String>();
        File f = new File(dirpath);
        // Names of subdirectories directly inside dirpath, with the same "." and ".." rule for the
        // argument as dirFilesList.
        if (f.isDirectory() && !dirpath.equals(".") && !dirpath.equals("..")) {
            File[] files = f.listFiles();
            String dir = "";
            for (File file : files) {
                dir = file.getName();
                if (file.isDirectory() && !dir.equals(".") && !dir.equals("..")) {
                    list.add(file.getName());
                }
            }
        }
        return list;
    }

    /* 获取文件夹大小 */
    public static long dirSize(String path) {
        return dirSize(new File(path));
    }
    /* 获取文件夹大小 */
    public static long dirSize(File path) {
        long size = 0;
        // Recursive total of file sizes from commons-io; 0 for a missing path or a plain file.
        if(path.exists() && path.isDirectory()) {
            size = FileUtils.sizeOfDirectory(path);
        }
        return size;
    }


    /* 文件写入，返回结果 */
    public static String write(String filePath, byte[] content) {
        String res = "";
        FileOutputStream out = null;
        try {
            File f = new File(filePath);
            // The absolute path is used so the parent can be found at the last separator even for
            // a bare name such as "out.bin".
            filePath = f.getAbsolutePath();
            String path = filePath.substring(0, filePath.lastIndexOf(File.separator));//判断上级目录是否存在
            // makedirs returns false when the parent already exists, which is expected and ignored
            // here.
            makedirs(path);
            f = null;

            // FileOutputStream creates the file or truncates an existing one, so content replaces
            // what was there.
            out = new FileOutputStream(filePath);
            FileChannel fcOut = out.getChannel();
            ByteBuffer buffer = ByteBuffer.wrap(content);
            fcOut.write(buffer);
            buffer.clear();
            out.close();
            fcOut.close();
        } catch (Exception e) {
            res = e.toString();
        }
        return res;
    }

    /* 追加内容到文件 */
    public static String append(String filePath, byte[] content) {
        // Returns "" on success or the exception's text, like write; missing parent directories
        // and the file itself are created first.
        String res = "";
        try {
            File file = new File(filePath);
            filePath = file.getAbsolutePath();
            String path = filePath.substring(0, filePath.lastIndexOf(File.separator));//判断上级目录是否存在
            makedirs(path);
            // 如果文件不存在,则新建文件
            if(!file.exists()){
                file.createNewFile();
            }
            // 在文件尾部追加内容
            RandomAccessFile aFile = new RandomAccessFile(file, "rw");
            FileChannel inChannel = aFile.getChannel();
            // Setting the position to the current size makes the write land after the existing
            // bytes.
            inChannel.position(inChannel.size());
            ByteBuffer sendBuffer = ByteBuffer.wrap(content);
            inChannel.write(sendBuffer);
            sendBuffer.clear();
            inChannel.close();
            aFile.close();
        } catch (Exception e) {
            res = e.toString();
        }
        return res;
    }

    /* 获取文件头，用于判断文件类型 */
    public static String getFileType(String filepath) {
        return FileType.getFileType(filepath);
    }
    /* 从文件路径中获取文件后缀名 */
    public static String getFileSuffix(File f) {
        return getFileSuffix(f.getAbsolutePath());
    }
    public static String getFileSuffix(String filepath) {
        String suffix = "";
        // Takes the text after the last "." anywhere in the path, e.g. "a/b.tar.gz" gives "gz";
        // with no dot the result is empty.
        int index = filepath.lastIndexOf(".");//获取后缀名前的分隔符"."在
        if (index >= 0) {
            suffix = filepath.substring(index + 1);
        }
        return suffix;
    }

    /* 从文件路径中获取文件名含后缀名 */
    public static  String getFileNameSuffix(String filepath) {
        return getFileNameSuffix(new File(filepath));
    }
    public static  String getFileNameSuffix(File f) {
        return f.getName();
    }

    /* 从文件路径中获取文件名，不包含后缀名 */
    public static  String getFileName(File f) {
        String name = f.getName();
        // Uses the last dot of the name only, e.g. "b.tar.gz" gives "b.tar" and ".bashrc" gives an
        // empty string.
        int index = name.lastIndexOf(".");//获取后缀名前的分隔符"."在
        if (index >= 0) {
            name = name.substring(0,index);
        }
        return name;
    }

    /* 从文件路径中获取文件所在目录 */
    public static  String getFilePath(File f) {
        String path = "";
        try {
            // Uses the path as given, not made absolute, so with / as separator "a/b/c.txt" gives
            // "a/b" and "/x" gives an empty string.
            String name = f.getPath();
            // A path with no separator, e.g. "x.txt", lies in the current directory ".".
            path = name.lastIndexOf(File.separator) < 0 ? "." : name.substring(0,name.lastIndexOf(File.separator));
        } catch (Exception e) {
            path = e.toString();
        }
        return path;
    }

    /* 从文件路径中获取文件所在目录 */
    public static  String getFilePath(String filepath) {
        return getFilePath(new File(filepath));
    }

    /* 从文件路径中获取文件名，不包含后缀名 */
    public static  String getFileName(String filepath) {
        return getFileName(new File(filepath));
    }

    /**
     * 推测文件编码
     * @param filepath  文件路径
     * @return code
     */
    public static String getFileCharset(String filepath) {
        BufferedInputStream bin = null;
        String code = null;
        try  {
            bin = new BufferedInputStream(new FileInputStream(filepath));
            // The mark lets isUTF8 reset to the first byte, so its scan also covers the two bytes
            // read here.
            bin.mark(0);
            // Packs the first two bytes big-endian into one int, e.g. EF BB gives 0xefbb; only
            // these two are compared, so a UTF-8 byte order mark is recognised by its first two
            // bytes.
            int p = (bin.read() << 8) + bin.read();

            // 0xfffe and 0xfeff are the little- and big-endian UTF-16 byte order marks; with
            // neither, the content is scanned and anything that is not valid UTF-8 is reported as
            // GBK.
            switch (p) {
                case 0xefbb:
                    code = "UTF-8";
                    break;
                case 0xfffe:
                    code = "Unicode";
                    break;
                case 0xfeff:
                    code = "UTF-16BE";
                    break;
                default:
                    try {
                        code = isUTF8(bin) ? "UTF-8" : "GBK";
                    } catch (Exception e) {
                        code = e.toString();
                    }
                    break;
            }
        } catch (Exception e) {
            code = e.toString();
        } finally {
            try {
                if (bin != null) {
                    bin.close();
                }
            } catch (Exception e){}
            bin = null;
        }
        // Returns a charset name, or the exception's text when the file cannot be read.
        return code;
    }
    /**
     * Walks the bytes from the start: a byte below 0x80 is skipped, and a byte with the top bit
     * set must be followed by as many continuation bytes as its leading ones call for. Example: in
     * E4 B8 AD, E4 has three leading ones, so two bytes are read and both must start with bits 10.
     */
    private static boolean isUTF8(BufferedInputStream bis) throws Exception {
        bis.reset();
        int code = bis.read();
        do {
            BitSet bitSet = convert2BitSet(code);
            if(bitSet.get(0)) {
                if (!checkMultiByte(bis, bitSet)) {
                    return false;
                }
            }
            code = bis.read();
        } while (code != -1);
        return true;
    }
    /**
     * Bit index 0 holds the most significant of the low 8 bits, e.g. 0xC3 (11000011) sets indices
     * 0, 1, 6 and 7; higher bits of code are ignored.
     */
    private static BitSet convert2BitSet(int code) {
        BitSet bitSet = new BitSet(8);
        for (int i = 0; i < 8; i++) {
            int shifted = code >> (8 - i - 1);
            int bit = 0x01 & shifted ;
            if (bit == 1) {
                bitSet.set(i);
            }
        }
        return bitSet;
    }
    /**
     * Reads count - 1 bytes after the lead byte and accepts only if each has the 10xxxxxx
     * continuation form.
     */
    private static boolean checkMultiByte(BufferedInputStream bis, BitSet bitSet) throws Exception {
        int count = getCountOfSequential(bitSet);
        byte[] bytes = new byte[count - 1];
        bis.read(bytes);
        for (byte b : bytes) {
            if (!checkUtf8Byte(b)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Counts leading one bits from index 0, e.g. 11100100 gives 3, meaning a lead byte plus 2
     * continuation bytes.
     */
    private static int getCountOfSequential(BitSet bitSet) {
        int count = 0;
        for (int i = 0; i < 8; i++) {
            if (bitSet.get(i)) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }
    /**
     * A byte passes when its top two bits are 1 then 0, i.e. 0x80 to 0xBF; sign extension of a
     * negative byte does not matter, since only the low 8 bits are tested.
     */
    private static boolean checkUtf8Byte(byte b) throws Exception {
        BitSet bitSet = convert2BitSet(b);
        if(bitSet.get(0) && !bitSet.get(1)) {
            return true;
        }
        return false;
    }

    /* 复制文件 ,returns res */
    public static String copy(String s, String t) {
        return copy(new File(s), t);
    }
    /* 复制文件 ,返回结果*/
    public static String copy(File f, String t) {
        String res = "";
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        // A missing source gives the message "File don't exits"; otherwise the result is "" on
        // success or the exception's text.
        if (f.exists()) {//判断文件是否存在
            try {
                File tf = new File(t);
                t = tf.getAbsolutePath();
                // The target is made absolute so its parent directory can be split off at the last
                // separator and created.
                String path = t.substring(0, t.lastIndexOf(File.separator));//判断上级目录是否存在
                makedirs(path);

                fi = new FileInputStream(f);
                fo = new FileOutputStream(tf);
                in = fi.getChannel();// 得到对应的文件通道
                out = fo.getChannel();// 得到对应的文件通道
                // Copies bytes 0 to size. transferTo may move fewer bytes than asked, so it is
                // called again until all are copied or it moves none. The target is created or
                // truncated, and its parent directories are made first.
                for (long n = 0, size = in.size(); n < size; ) {
                    long c = in.transferTo(n, size - n, out);// 连接两个通道，并且从in通道读取，然后写入out通道
                    if (c <= 0) break;
                    n += c;
                }
                tf = null;
            } catch (IOException e) {
                res = e.toString();
            } finally {
                // An IOException while closing is reported in res.
                try {
                    if (fi != null) {
                        fi.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (fo != null) {
                        fo.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    res = e.toString();
                }
            }
        } else {
            res = "File don't exits";
        }
        return res;
    }

    /* 移动文件,returns res */
    public static String move(String s, String t) {
        return move(new File(s), t);
    }
    /* 移动文件,returns res */
    public static String move(File f, String t) {
        String res = "";
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        if (f.exists()) {//判断文件是否存在
            try {
                File tf = new File(t);
                t = tf.getAbsolutePath();
                String path = t.substring(0, t.lastIndexOf(File.separator));//判断上级目录是否存在
                makedirs(path);

                fi = new FileInputStream(f);
                fo = new FileOutputStream(tf);
                in = fi.getChannel();// 得到对应的文件通道
                out = fo.getChannel();// 得到对应的文件通道
                // Same loop as copy: transferTo is repeated until all size bytes have moved or a
                // call moves none.
                for (long n = 0, size = in.size(); n < size; ) {
                    long c = in.transferTo(n, size - n, out);// 连接两个通道，并且从in通道读取，然后写入out通道
                    if (c <= 0) break;
                    n += c;
                }
                tf = null;
            } catch (IOException e) {
                res = e.toString();
            } finally {
                try {
                    if (fi != null) {
                        fi.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (fo != null) {
                        fo.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    res = e.toString();
                }
            }
            // The source is deleted only when res is still empty, so a failed copy or close leaves
            // the source in place.
            if (res.equals("")) {
                f.delete();
            }
        } else {
            res = "File don't exits";
        }
        return res;
    }

    /* 文件夹和文件删除 */
    @SuppressWarnings("unused")
    public static  boolean delete(String fdp) {
        File f = new File(fdp);
        // Depth-first: each child is deleted before its directory, since File.delete removes only
        // empty directories. The method always returns true, and a path given literally as "." or
        // ".." is not walked.
        if (f.isDirectory() && !fdp.equals(".") && !fdp.equals("..")) {
            File[] tempList = f.listFiles();
            for(File sf : tempList) {
                delete(sf.getAbsolutePath());
                sf = null;
            }
            f.delete();
        } else if (f.exists()) {
            f.delete();
        }
        f = null;
        return true;
    }
    /* 文件夹和文件删除 */
    public static  boolean delete(File f) {
        // The path as given, as in delete(String), so "." and ".." are kept.
        String fdp = f.getPath();
        // Recurses on File objects rather than on path strings.
        if (f.isDirectory() && !fdp.equals(".") && !fdp.equals("..")) {
            File[] tempList = f.listFiles();
            for(File sf : tempList) {
                delete(sf);
                sf = null;
            }
            f.delete();
        } else if (f.exists()) {
            f.delete();
        }
        f = null;
        return true;
    }

    /* 文件删除 */
    public static boolean deleteFile(String filepath) {
        return deleteFile(new File(filepath));
    }
    /* 文件删除 */
    public static boolean deleteFile(File f) {
        boolean res = false;
        // Only an existing non-directory is deleted; the result is File.delete's, and false for a
        // directory or a missing path.
        if (!f.isDirectory() && f.exists()) {
            try {
                res = f.delete();
            } catch (Exception e){}
        }
        f = null;
        return res;
    }

    /* 文件删除, 返回文件大小 */
    public static long deleteFileReturnSize(String filepath) {
        return deleteFileReturnSize(new File(filepath));
    }
    /* 文件删除 */
    public static long deleteFileReturnSize(File f) {
        long size = 0;
        // The size is read before deleting and reset to 0 if the delete fails, so the return is
        // the length of the removed file, and 0 for a directory or a missing path.
        if (!f.isDirectory() && f.exists()) {
            size = f.length();
            try {
                if (!f.delete()) {
                    size = 0;
                }
            } catch (Exception e){}
        }
        f = null;
        return size;
    }

    /* 文件夹删除 */
    public static boolean deleteDir(String dirpath) {
        return deleteDir(new File(dirpath));
    }
    /* 文件夹删除 */
    public static boolean deleteDir(File f) {
        boolean res = false;
        if (f.isDirectory() && f.exists()) {
            // delete(File) always returns true, so the result is true exactly when f was an
            // existing directory.
            res = delete(f);
        }
        f = null;
        return res;
    }

    /* 创建文件夹 */
    public static  boolean makedirs(String path) {
        boolean res = false;
        File f = new File(path);
        // Creates all missing parents; returns false when the path already exists, as a directory
        // or as a file, or when mkdirs fails.
        if (!f.exists()) {
            res = f.mkdirs();
        }
        f = null;
        return res;
    }

    /* 读取文件大小 */
    public static  long filesize(String file) {
        long size = 0;
        File f = new File(file);
        // A missing path gives 0.
        if (f.exists()) {
            size = f.length();
        }
        f = null;
        return size;
    }

    /* 读取文件信息 */
    public static HashMap<String, Object> fileinfo(String file) {
        // Times are milliseconds since the epoch, size is in bytes, and owner is the UserPrincipal
        // object, not a string. On any failure, such as a missing file or a file system lacking
        // one of the views (getFileAttributeView then returns null), an "error" entry holds the
        // exception text beside any entries already added.
        HashMap<String, Object> res = new HashMap<String, Object>();
        try {
            Path filePath = Paths.get(file);
            BasicFileAttributeView basicView = Files.getFileAttributeView(filePath, BasicFileAttributeView.class);
            BasicFileAttributes basicFileAttributes = basicView.readAttributes();
            res.put("create", basicFileAttributes.creationTime().toMillis());
            res.put("access", basicFileAttributes.lastAccessTime().toMillis());
            res.put("modify", basicFileAttributes.lastModifiedTime().toMillis());
            res.put("size", basicFileAttributes.size());
            FileOwnerAttributeView ownerView = Files.getFileAttributeView(filePath,FileOwnerAttributeView.class);
            res.put("owner", ownerView.getOwner());
        } catch (Exception e) {
            res.put("error", e.toString());
        }
        return res;
    }

    /* 判断是否是路径 */
    public static boolean isdir(String path) {
        File f = new File(path);
        boolean res = f.isDirectory();
        f = null;
        return res;
    }

    /* 判断是否是文件 */
    public static boolean isfile(String file) {
        File f = new File(file);
        boolean res = f.isFile() && f.exists();
        f = null;
        return res;
    }

    /* 判断文件是否存在 */
    public static boolean exists(String file) {
        boolean res = false;
        File f = new File(file);
        res = f.exists();
        f = null;
        return res;
    }
}
