/*
 * Contact fields all default, contactId to null and the strings to empty.
 */
package com.zentenix.notchscreenview.Models

data class ContactModel(
    val contactId : Long? = null,
    val name : String? = "",
    val phoneNumber: String? = "",
    val photoUri: String? = "",
    val isEditContact : Boolean = false
)
