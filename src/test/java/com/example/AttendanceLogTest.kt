/*
 * Tests attendance logging through MainViewModel, whose allLogs flow is collected in
 * viewModelScope while waitFor runs the main looper. It also goes directly through the DAO to
 * check that inserting an existing id replaces the row.
 */
package com.example

import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.AttendanceLog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class AttendanceLogTest : AppTest() {
    @Test
    fun logsAreStoredListedNewestFirstDeletedAndCleared() {
        val vm = start()
        vm.allLogs.launchIn(vm.viewModelScope)
        vm.addLog("CHECK_IN", "Toko Sinar, Garut")
        waitFor { vm.allLogs.value.size == 1 }
        vm.addLog("CHECK_OUT", "Pasar Baru", photoBase64 = "aGVsbG8=")
        waitFor { vm.allLogs.value.size == 2 }

        // Destructuring relies on the newest-first order of the DAO query.
        val (newest, oldest) = vm.allLogs.value
        assertEquals(listOf("CHECK_OUT", "Pasar Baru", "aGVsbG8="), listOf(newest.type, newest.details, newest.photoBase64))
        assertEquals(listOf("CHECK_IN", "Toko Sinar, Garut", null), listOf(oldest.type, oldest.details, oldest.photoBase64))
        assertTrue(newest.timestamp > oldest.timestamp)

        vm.deleteLog(oldest)
        waitFor { vm.allLogs.value == listOf(newest) }
        vm.clearLogs()
        waitFor { vm.allLogs.value.isEmpty() }
    }

    @Test
    fun insertingAnExistingIdReplacesTheRow() = runBlocking {
        val dao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).attendanceLogDao()
        dao.insertLog(AttendanceLog(type = "CHECK_IN", timestamp = 1, details = "first"))
        // Reading the row back gives the id SQLite assigned; the copy keeps that id, so the second
        // insert replaces the row instead of adding one.
        val stored = dao.getAllLogs().first().single()
        dao.insertLog(stored.copy(details = "corrected"))
        // Exactly one row remains, and it holds the corrected details.
        assertEquals(listOf(stored.copy(details = "corrected")), dao.getAllLogs().first())
    }
}
