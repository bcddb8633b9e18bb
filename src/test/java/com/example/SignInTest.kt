/*
 * Covers sign-in and registration through MainViewModel. The tests cover admin and agent logins,
 * distinct refusals for pending, rejected and wrong-password attempts, registration with and
 * without auto-approve, and a logout that persists across start().
 */
package com.example

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    @Test
    fun adminLoginTurnsAdminModeOn() {
        val vm = start()
        assertNull(vm.loginError("admin@company.example", "ADMIN_PASSWORD"))
        assertTrue(vm.isLoggedIn.value)
        assertTrue(vm.isAdminMode.value)
    }

    @Test
    fun agentsLogInWithTheirOwnPasswordAndLoadTheirProfile() {
        val vm = start()
        // The profile is overwritten first, so the test can tell that logging in replaces it with
        // the agent's stored profile.
        vm.updateProfile("Someone Else", "AGN-AB2-000", "Nowhere")
        assertNull(vm.loginError("sales@company.example", "smd12345"))
        assertEquals("Andi Saputra", vm.agentName.value)
        assertTrue(vm.isLoggedIn.value)
        assertFalse(vm.isAdminMode.value)

        // A newly registered agent starts pending and can log in with its own password once
        // approved.
        vm.register("dewi@company.example", "dewi-pass", "Dewi Lestari", "AGN-AB2-150", "Garut Timur (GRT-E)", {}, {})
        vm.setUserStatus("dewi@company.example", "APPROVED")
        assertNull(vm.loginError("dewi@company.example", "dewi-pass"))
        assertEquals(
            listOf("Dewi Lestari", "AGN-AB2-150", "Garut Timur (GRT-E)"),
            listOf(vm.agentName.value, vm.agentCode.value, vm.agentRegion.value)
        )
    }

    @Test
    fun pendingRejectedAndWrongPasswordAreRefused() {
        val vm = start()
        // Each refusal has its own message: the pending one names the status, while rejected and
        // wrong-password attempts get different prefixes.
        assertTrue(vm.loginError("wulan@company.example", "smd12345")!!.contains("PENDING"))
        assertTrue(vm.loginError("eko@company.example", "smd12345")!!.startsWith("Akses ditolak"))
        assertTrue(vm.loginError("sales@company.example", "wrong")!!.startsWith("Email/kata sandi salah"))
        // No refused attempt leaves the view model logged in.
        assertFalse(vm.isLoggedIn.value)
    }

    @Test
    fun registrationWaitsForApprovalUnlessAutoApproveIsOn() {
        val vm = start()
        var approved: Boolean? = null
        vm.register("rina@company.example", "rina-pass", "Rina", "AGN-AB2-151", "Garut (GRT)", { approved = it }, {})
        // The callback reports false while auto-approve is off, and the new record is PENDING.
        assertEquals(false, approved)
        assertEquals("PENDING", vm.userRequests.value.single { it.email == "rina@company.example" }.status)
        assertTrue(vm.loginError("rina@company.example", "rina-pass")!!.contains("PENDING"))

        vm.toggleAutoApprove()
        vm.register("tono@company.example", "tono-pass", "Tono", "AGN-AB2-152", "Garut (GRT)", { approved = it }, {})
        // With auto-approve on, registration approves the record and logs the new agent in at
        // once.
        assertEquals(true, approved)
        assertEquals("APPROVED", vm.userRequests.value.single { it.email == "tono@company.example" }.status)
        assertTrue(vm.isLoggedIn.value)
        assertEquals("Tono", vm.agentName.value)
    }

    @Test
    fun logoutIsKeptAfterRestart() {
        val vm = start()
        vm.loginError("admin@company.example", "ADMIN_PASSWORD")
        var done = false
        // logout calls its callback before returning.
        vm.logout { done = true }
        assertTrue(done)
        assertFalse(vm.isLoggedIn.value)
        assertFalse(vm.isAdminMode.value)
        // The logout is stored, so a new start does not restore the earlier admin session.
        val next = start()
        assertFalse(next.isLoggedIn.value)
        assertFalse(next.isAdminMode.value)
    }
}
