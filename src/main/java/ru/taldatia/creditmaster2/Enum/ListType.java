/*
 * Two kinds of list, for banks and for news, as enum constants.
 */
package ru.taldatia.creditmaster2.Enum;

public enum ListType {
    BankList,
    NewsList
}
