/*
 * Collects the languages of bundled packages into a new list, one entry per package with
 * duplicates included; an empty input gives an empty list.
 */
package com.ixtatia.ldsso.util;

import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LocalLegalInfoPackage;

import java.util.ArrayList;
import java.util.List;

public class LocalLegalInfoPackageUtils {

    /**
     * The languages of the given packages, in their order.
     */
    public static List<LegalInfoLanguage> extractLegalInfoLanguageList(List<LocalLegalInfoPackage> localLegalInfoPackages) {
        // A new list on each call, so callers may change it.
        List<LegalInfoLanguage> legalInfoLanguages = new ArrayList<>();
        for (LocalLegalInfoPackage localLegalInfoPackage : localLegalInfoPackages) {
            legalInfoLanguages.add(localLegalInfoPackage.getLegalInfoLanguage());
        }
        return legalInfoLanguages;
    }
}
