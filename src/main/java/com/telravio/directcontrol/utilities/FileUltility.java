/*
 * Reads whole files into byte arrays, writes a Base64-encoded certificate to a file path as raw
 * bytes, and deletes that file again; every method is static and keeps no state between calls.
 */
package com.telravio.directcontrol.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.spongycastle.util.encoders.Base64;

public final class FileUltility {

    private FileUltility(){
    }
	
	/**
	 * Returns null for a null path and also when the file cannot be opened, after printing the
	 * stack trace. Otherwise it returns exactly file.length() bytes, and an empty file gives an
	 * empty array.
	 */
	public static byte[] read2array(final String filePath) throws IOException {
        if(filePath == null) {
            return null;
        }
        File file = new File(filePath);
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] data = null;
        if (is != null) {
            try {
            long fileLength = file.length();
            if (fileLength > Integer.MAX_VALUE) {
                throw new IOException("The file is too big");
            }

            data = new byte[(int) fileLength];
            int offset = 0;
            int numRead = is.read(data, 0, data.length);
            // A single read may return fewer bytes than asked for, so this loop keeps going until
            // the array is full or read returns -1 at end of stream. For example, a 10-byte file
            // read as 6 bytes and then 4 leaves offset at 10.
            while (offset < data.length && numRead >= 0) {
                offset += numRead;
                numRead = is.read(data, offset, data.length - offset);
            }
            if (offset < data.length) {
                throw new IOException("The file was not completely read: " + file.getName());
            }
            } finally {
                is.close();
            }
        }

        return data;

    }
	
	/**
	 * Returns true only after the decoded bytes are written and the stream has closed.
	 * FileOutputStream replaces any earlier contents, and an IOException is printed and turns into
	 * false.
	 */
	public static boolean saveCertificate(String certificate,String rootcert){
		byte [] decoded = Base64.decode(certificate);
		boolean result = false;
		File rootCert = new File(rootcert);
        try {
        	if (!rootCert.exists())
        			rootCert.createNewFile();
            FileOutputStream fout = new FileOutputStream(rootcert);
            try {
                fout.write(decoded);
            } finally {
                fout.close();
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
	}

    /**
     * Gives File.delete's result, so a missing file yields false.
     */
    public static boolean deleteCertificate (String rootcert){
        boolean result = false;
        File rootCert = new File(rootcert);
        if (rootCert.delete()){
            result = true;
        }
        return result;
    }
}
