/*
 * Turns each bundled local package into a LegalInfoPackage by reading its seven files through
 * AssetFileReader, keeping the input order.
 */
package com.ixtatia.ldsso.util;

import com.ixtatia.ldsso.data.LegalInfo;
import com.ixtatia.ldsso.data.LegalInfoPackage;
import com.ixtatia.ldsso.data.LegalInfoType;
import com.ixtatia.ldsso.data.LocalLegalInfoPackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds LegalInfoPackages from the bundled files named by LocalLegalInfoPackages.
 */
public class LegalInfoPackageReader {

    /**
     * @throws IOException if any of the files can't be read
     */
    public static List<LegalInfoPackage> read(AssetFileReader assetFileReader, List<LocalLegalInfoPackage> localLegalInfoPackages) throws IOException {
        List<LegalInfoPackage> legalInfoPackages = new ArrayList<>();
        for (LocalLegalInfoPackage local : localLegalInfoPackages) {
            LegalInfo[] legalInfos = new LegalInfo[LegalInfoType.values().length];
            for (LegalInfoType legalInfoType : LegalInfoType.values()) {
                // Each LegalInfo is stamped with the time of reading. Any read that fails throws
                // at once, so no partial list is returned.
                legalInfos[legalInfoType.ordinal()] = new LegalInfo(assetFileReader.read(local.getFilePath(legalInfoType)), new Date());
            }
            // Positions 0 to 6 follow LegalInfoType order; for example, legalInfos[2] holds the
            // TERMS_OF_USE text.
            legalInfoPackages.add(new LegalInfoPackage(local.getLegalInfoLanguage(), legalInfos[0], legalInfos[1],
                    legalInfos[2], legalInfos[3], legalInfos[4], legalInfos[5], legalInfos[6]));
        }
        return legalInfoPackages;
    }
}
