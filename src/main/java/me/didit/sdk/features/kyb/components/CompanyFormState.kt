/*
 * Holds a company form's entries as one immutable value, with every field empty by default except
 * the phone defaults of calling code "1" and country "US"; as a data class, edits are made with
 * copy().
 */
package me.didit.sdk.features.kyb.components

/**
 * Every field, including the date and capital amount, is plain text, so this class does no parsing
 * or checking.
 */
data class CompanyFormState(
    val companyName: String = "",
    val alternativeNames: String = "",
    val registrationNumber: String = "",
    val taxNumber: String = "",
    val countryCode: String = "",
    val region: String = "",
    val companyType: String = "",
    val incorporationDate: String = "",
    val legalEntityIdentifier: String = "",
    val locationOfRegistration: String = "",
    val legalAddress: String = "",
    val natureOfBusiness: String = "",
    val registeredCapitalAmount: String = "",
    val registeredCapitalCurrency: String = "",
    val website: String = "",
    val email: String = "",
    val phoneCountryCallingCode: String = "1",
    val phoneCountryAlpha2Code: String = "US",
    val phoneNationalNumber: String = "",
    val controlScheme: String = "",
)
