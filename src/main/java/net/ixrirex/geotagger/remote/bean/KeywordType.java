/*
 * Enumerates five kinds of keyword, from country name down to sublocation, plus a plain keyword.
 */
package net.ixrirex.geotagger.remote.bean;

public enum KeywordType {
    COUNTRY_NAME, PROVINCE_OR_STATE, CITY, SUBLOCATION, KEYWORD
}
