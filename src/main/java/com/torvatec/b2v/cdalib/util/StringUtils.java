package com.torvatec.b2v.cdalib.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Provides some String convenience methods.
 */
public class StringUtils {

    private static final String FULL_SA_LIST_DELIMITER = ","; // delimiter to be applied for FULL SA lists (combination of all SAs for a vehicle)

    /**
     * Converts a list of SA codes into a string w/ the following form: {sa1},{sa2},...,{sa_n}
     * @param fullSAList is a list of SA codes - is not allowed to be null
     * @return a string containing SA codes separated by the corresponding separator token
     */
    public static String fullSAListToString(List<String> fullSAList) {
        if (fullSAList == null) {
            throw new IllegalArgumentException("fullSAList is mandatory");
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The delimiter goes only between elements, so there is no trailing comma. An empty list
        // gives "", and a null element is written as "null".
        for (Iterator<String> iter = fullSAList.iterator(); iter.hasNext(); ) {
            stringBuilder.append(iter.next());
            if (iter.hasNext()) {
                stringBuilder.append(FULL_SA_LIST_DELIMITER);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Converts a string of a form like: {sa1},{sa2},...,{sa_n} into a list of SAs.
     * @param fullSAList is the string of SAs separated by the corresponding delimiter token
     * @return a list of SAs
     */
    public static List<String> fullSAListFromString(String fullSAList) {
        List<String> retSAList = null;
        if (fullSAList == null) {
            throw new IllegalArgumentException("fullSAList is mandatory");
        }
        // An empty string is special-cased to an empty list, because split would return a list
        // holding one empty string.
        if (fullSAList.length() > 0) {
            // split takes a regex and drops trailing empty entries: "a,b," gives [a, b], so a
            // trailing empty code does not survive a round trip.
            String[] fullSAListArray = fullSAList.split(FULL_SA_LIST_DELIMITER);
            // Arrays.asList is fixed-size: add and remove throw here, while the empty-input branch
            // returns a modifiable list.
            retSAList = Arrays.asList(fullSAListArray);
        } else {
            retSAList = new ArrayList<String>();
        }
        return retSAList;
    }
}
