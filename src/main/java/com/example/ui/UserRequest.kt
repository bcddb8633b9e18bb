/*
 * Holds one agent's sign-up record, including a status such as PENDING or APPROVED.
 */
package com.example.ui

data class UserRequest(
    val email: String,
    val name: String,
    val code: String,
    val region: String,
    val status: String
)
