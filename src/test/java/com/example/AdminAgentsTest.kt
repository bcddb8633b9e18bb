/*
 * Checks admin actions on agent records through MainViewModel: status changes, which both the list
 * and login reflect at once, adding and deleting agents, and the auto-approve switch, each of
 * which survives a new start().
 */
package com.example

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AdminAgentsTest : AppTest() {
    @Test
    fun statusChangesShowInListAndLogin() {
        val vm = start()
        // The list is kept in email order, so these statuses follow that order.
        assertEquals(
            listOf("REJECTED", "APPROVED", "PENDING", "PENDING"),
            vm.userRequests.value.map { it.status }
        )
        // A pending agent is refused with a message naming the status, even though the same
        // password works once approved.
        assertTrue(vm.loginError("yoga@company.example", "smd12345")!!.contains("PENDING"))

        vm.setUserStatus("yoga@company.example", "APPROVED")
        vm.setUserStatus("wulan@company.example", "REJECTED")
        assertEquals(
            listOf("REJECTED", "APPROVED", "REJECTED", "APPROVED"),
            vm.userRequests.value.map { it.status }
        )
        // After approval the same credentials log in and load that agent's stored name into
        // agentName.
        assertNull(vm.loginError("yoga@company.example", "smd12345"))
        assertEquals("Yoga Prasetyo", vm.agentName.value)
        assertTrue(vm.loginError("wulan@company.example", "smd12345")!!.startsWith("Akses ditolak"))
        vm.setUserStatus("sales@company.example", "REJECTED")
        assertTrue(vm.loginError("sales@company.example", "smd12345")!!.startsWith("Akses ditolak"))

        // Seeding happens once: a restart keeps the admin's decisions.
        assertEquals("APPROVED", start().userRequests.value.single { it.email.startsWith("yoga") }.status)
    }

    @Test
    fun adminAddsAndDeletesAgents() {
        val vm = start()
        vm.adminAddAgent("budi@company.example", "Budi Santoso", "AGN-AB2-300", "Tasik (TSM)", "APPROVED")
        val budi = vm.userRequests.value.single { it.email == "budi@company.example" }
        assertEquals(listOf("Budi Santoso", "AGN-AB2-300", "Tasik (TSM)"), listOf(budi.name, budi.code, budi.region))
        // An added agent is placed in email order, not appended.
        assertEquals(vm.userRequests.value.sortedBy { it.email }, vm.userRequests.value)
        assertNull(vm.loginError("budi@company.example", "smd12345"))

        vm.deleteUserRequest("eko@company.example")
        assertFalse(vm.userRequests.value.any { it.email == "eko@company.example" })
        // Four seeded agents plus one added, minus one deleted, leaves four, and a fresh start
        // reads that from storage.
        assertEquals(4, start().userRequests.value.size)
    }

    @Test
    fun autoApproveIsKeptAfterRestart() {
        val vm = start()
        assertFalse(vm.autoApproveEnabled.value)
        vm.toggleAutoApprove()
        assertTrue(vm.autoApproveEnabled.value)
        // The toggle is stored, so a new activity and view model read it back as on.
        assertTrue(start().autoApproveEnabled.value)
    }
}
