/*
 * Builds SCEP enrollment settings from a property-list dictionary. The constructor copies the
 * challenge, key type, key size, name and URL. It then flattens the nested Subject array into a
 * comma-separated string of key=value pairs for logging and later use.
 */
package com.telravio.directcontrol;

import com.telravio.directcontrol.utilities.LogUtil;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ScepClient {
    public String challenge;
    public String keyType;
    public int keySize;
    public String name;
    public String url;
    public NSObject[] subject;
    public String subjectString;

    public static final String TAG = "ScepClient";

    /**
     * Every key must be present with the expected type: a missing key throws NullPointerException,
     * and a mistyped Keysize or Subject throws ClassCastException.
     */
    public ScepClient(NSDictionary scep) {
        LogUtil.debug(TAG, "Getting SCEP Info");
        this.challenge = scep.objectForKey("Challenge").toString();
        this.keyType = scep.objectForKey("Key Type").toString();
        this.keySize = ((NSNumber)scep.objectForKey("Keysize")).intValue();
        this.name = scep.objectForKey("Name").toString();
        this.url = scep.objectForKey("URL").toString();

        this.subject = ((NSArray)scep.objectForKey("Subject")).getArray();
        this.subjectString = this.subjectFromPListArray();
        LogUtil.warning(TAG, "subject is: " + this.subjectString);
    }

    /**
     * Joins items with the delimiter only between them, so an empty collection gives an empty
     * string.
     */
    private static String join(Collection<String> s, String delimiter) {
        StringBuffer buffer = new StringBuffer();
        Iterator<String> iter = s.iterator();
        while (iter.hasNext()) {
            buffer.append(iter.next());
            if (iter.hasNext()) {
                buffer.append(delimiter);
            }
        }
        return buffer.toString();
    }

    /**
     * Each Subject entry is an array whose first element is itself an array of parts; only that
     * first element is used. For example, [[["CN","dev"]],[["O","Example"]]] gives
     * "CN=dev,O=Example".
     */
    private String subjectFromPListArray() {
        List<String> result = new ArrayList<String>();
        for (int arrayL1 = 0; arrayL1 < this.subject.length; arrayL1++) {
            NSObject[] arrayL2 = ((NSArray)((NSArray) this.subject[arrayL1]).getArray()[0]).getArray();
            StringBuilder kv = new StringBuilder();
            for (int kvIdx = 0; kvIdx < arrayL2.length; kvIdx++) {
                kv.append(arrayL2[kvIdx].toString());
                if (kvIdx + 1 < arrayL2.length) kv.append("=");
            }
            result.add(kv.toString());
        }
        return join(result, ",");
    }

}
