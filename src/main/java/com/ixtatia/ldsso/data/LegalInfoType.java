package com.ixtatia.ldsso.data;

/**
 * The seven legal documents of a package, in the order of LegalInfoPackage's fields.
 */
public enum LegalInfoType {
    INFORMATION_ABOUT,
    APP_DESCRIPTION,
    TERMS_OF_USE,
    DATA_PROTECTION_NOTICE,
    FOSS_INFORMATION,
    THIRD_PARTY_CONTENT,
    LEGAL_NOTICE
}
