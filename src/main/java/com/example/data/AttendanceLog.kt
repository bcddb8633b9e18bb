/*
 * One attendance entry stored as a row of attendance_logs. An id of 0 lets Room generate the key
 * on insert.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "attendance_logs")
data class AttendanceLog(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val type: String,
    val timestamp: Long,
    val details: String = "",
    val photoBase64: String? = null
)
