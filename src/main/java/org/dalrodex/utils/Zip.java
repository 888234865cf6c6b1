package org.dalrodex.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩/解压缩工具类.
 *
 */
public class Zip {
    
    /** 压缩文件. */
    private String zipFile;
    
    /** 源文件. */
    private String srcFile;
    
    /** sb string builder. */
    private StringBuilder sb = null;
    
    /**
     * 压缩.
     * 
     * @param srcFile 源文件路径(含绝对路径的文件名,多个用","分割,支持相对路径)
     * @param desFile 目标文件路径(含绝对路径的文件名,支持相对路径)
     * @return 压缩结果(true执行成功,false失败)
     * @throws Exception
     */
    public boolean compress(String srcFile, String desFile) throws Exception {
        boolean res = true;
        FileOutputStream fout = null;
        CheckedOutputStream csum = null;
        ZipOutputStream zos = null;
        BufferedOutputStream out = null;
        // Several sources are separated by commas; sources that do not exist are skipped without
        // failing, and any source that fails to be added makes the result false.
        String[] srcs = srcFile.split(",");
        File fsrc = null;
        File f = new File(desFile);
        // When desFile is an existing directory, nothing is written and false is returned.
        if (srcFile != null && !f.isDirectory()) {
            try {
                // Shared buffer for building entry names in the recursive compress. Each use
                // empties it again, and it is dropped at the end.
                sb = new StringBuilder();
                fout = new FileOutputStream(desFile);
                csum = new CheckedOutputStream(fout, new Adler32());
                zos = new ZipOutputStream(csum);
                // All bytes go through this buffer into the current zip entry, so it must be
                // flushed before the next putNextEntry starts a new entry.
                out = new BufferedOutputStream(zos);
                zos.setComment("Jkas zip compress file");
                for(String src : srcs){
                    fsrc = new File(src);
                    if(fsrc.exists()) {
                        //Creating zip file
                        res &= compress(out, zos, fsrc, "");
                    }
                }
            } catch (Exception e) {
                res = false;
            } finally {
                // Closing out first flushes it and finishes the archive through zos, csum and
                // fout. The later closes only act when out was not created.
                try { out.close(); } catch (Exception e) {}
                try { csum.close(); } catch (Exception e) {}
                try { fout.close(); } catch (Exception e) {}
                try { zos.close(); } catch (Exception e) {}
            }
        } else {
            res = false;
        }
        sb = null;
        return res;
    }
    
    /**
     * Compress.
     *
     * @param out the out
     * @param zos the zos
     * @param sourceFile the source file
     * @param base the base
     * @return true, if successful
     */
    private boolean compress(BufferedOutputStream out, ZipOutputStream zos, File sourceFile, String base) {
        // Adds sourceFile under the entry prefix base. A directory adds its own name plus "/" to
        // the prefix and recurses, so folder nesting is kept in the archive.
        boolean res = true;
        InputStream in = null;
        ZipEntry entry = null;
        String basepath = "";
        String sourcepath = sourceFile.getAbsolutePath();
        //Creating sub-folder  
        if (sourceFile.isDirectory()) {
            // Entry names always use "/", whatever File.separator is. Example: base "" and folder
            // /data/logs give "logs/", and a file a.txt inside it becomes "logs/a.txt".
            basepath = sb.append(base).append(sourcepath.substring(sourcepath.lastIndexOf(File.separator) + 1)).append("/").toString();
            sb.delete(0, sb.length());
            File[] flist = sourceFile.listFiles();
            if (flist.length != 0) {
                for(File f : flist){
                    try {
                        String resource = f.getAbsolutePath();
                        String filename = f.getName();
                        // Regular file: add it as an entry under basepath
                        if (!f.isDirectory()) {
                            in = new BufferedInputStream(new FileInputStream(resource));
                            entry = new ZipEntry(sb.append(basepath).append(filename).toString());
                            sb.delete(0, sb.length());
                            zos.putNextEntry(entry);
                            int c;
                            while ((c = in.read()) != -1) {
                                out.write(c);
                            }
                        } else {
                            // Subfolders get this folder's prefix, e.g. "logs/2/".
                            res &= compress(out, zos, f, basepath);
                        }
                    } catch (Exception e) {
                        res = false;
                    } finally {
                        try { in.close(); } catch (Exception e) {}
                        // Push the buffered bytes into this entry before the next entry starts.
                        try { out.flush(); } catch (Exception e) {}
                    }
                }
            } else {
                // An empty folder gets a bare directory entry so it is recreated on extraction.
                try {
                    entry = new ZipEntry(basepath);
                    zos.putNextEntry(entry);
                } catch (Exception e) {}
            }
        } else {
            // A plain source file sits at the archive root under its own name, since basepath is
            // still empty here.
            String filename = sourceFile.getName();
            try {
                // Open the source file
                in = new BufferedInputStream(new FileInputStream(sourceFile));
                entry = new ZipEntry(sb.append(basepath).append(filename).toString());
                sb.delete(0, sb.length());
                zos.putNextEntry(entry);
                //Writing the bytes in zip output stream
                int c;
                while ((c = in.read()) != -1) {
                    out.write(c);
                }
            } catch (Exception e) {
                res = false;
            } finally {
                try { in.close(); } catch (Exception e) {}
                try { out.flush(); } catch (Exception e) {}
            }
        }
        return res;
    }
    
    /**
     * Uncompress.
     *
     * @param zipfile the zipfile
     * @param desPath the des path
     * @return true, if successful
     */
    public boolean uncompress(String zipfile, String desPath) {
        boolean res = true;
        ZipFile zf = null;
        try {
            // A path that cannot be opened as a zip makes the result false.
            zf = new ZipFile(zipfile);
            for (Enumeration<?> e = zf.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                // Any entry that fails or is refused makes the result false; the rest are still
                // extracted.
                res &= uncompress(zf, desPath, entry);
            }
        } catch (Exception e) {
            res = false;
        } finally {
            try { zf.close(); } catch (Exception e) {}
        }
        return res;
    }
    
    /**
     * Uncompress.
     *
     * @param zf the zf
     * @param desPath the des path
     * @param entry the entry
     * @return true, if successful
     */
    private boolean uncompress(ZipFile zf, String desPath, ZipEntry entry) {
        boolean res = true;
        sb = new StringBuilder();
        String dirPath = sb.append(desPath).append(File.separator).append(entry.getName()).toString();
        sb.delete(0, sb.length());
        // Entries whose name resolves outside desPath, such as "../x", are not written and give
        // false.
        if (!isInside(desPath + File.separator, new File(dirPath))) {
            sb = null;
            return false;
        }
        if (entry.isDirectory()) {
            try {
                File dir = new File(dirPath);
                dir.mkdirs();
            } catch (Exception e) {
                res = false;
            }
        } else {
            File f = new File(dirPath);
            if (!f.exists()) {
                String filePath = f.getAbsolutePath();
                // Parent folders are created first, since an archive may list a file before its
                // folder or leave the folder entry out.
                String dirs = filePath.substring(0, filePath.lastIndexOf(File.separator));
                File parentDir = new File(dirs);
                parentDir.mkdirs();
            }
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                f.createNewFile();
                is = zf.getInputStream(entry);
                fos = new FileOutputStream(f);
                byte[] buf = new byte[8192];
                int count;
                while ((count = is.read(buf)) != -1) {
                    fos.write(buf, 0, count);
                }
            } catch (Exception e) {
                res = false;
            } finally {
                try { is.close(); } catch (Exception e) {}
                try { fos.close(); } catch (Exception e) {}
            }
        }
        sb = null;
        return res;
    }

    /**
     * Checks whether a file lies within the given base folder.
     *
     * @param base the base folder
     * @param f the file
     * @return true, if the file is within the base folder
     */
    private boolean isInside(String base, File f) {
        try {
            // Canonical paths resolve "..", "." and symbolic links before comparing.
            String basePath = new File(base).getCanonicalPath();
            // The trailing separator keeps /data/out2 from matching base /data/out.
            if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
            String path = f.getCanonicalPath();
            // The second test accepts the base folder itself, whose canonical path lacks the
            // trailing separator.
            return path.startsWith(basePath) || (path + File.separator).equals(basePath);
        } catch (IOException e) {
            return false;
        }
    }

}
