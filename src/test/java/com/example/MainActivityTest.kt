/*
 * Checks what start() restores from storage: seeded agents, a saved admin session, remembered
 * credentials, the profile and the background choice. Each is written through one view model and
 * read back by a new one.
 */
package com.example

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun startSeedsDemoAgentsAndRestoresSavedSession() {
        assertEquals(MainActivity::class.java.name, launchIntent().component!!.className)
        val vm = start()
        // Firebase is reported unavailable in this test setup.
        assertFalse(vm.isFirebaseAvailable.value)
        assertEquals(
            listOf("eko", "sales", "wulan", "yoga").map { "$it@company.example" },
            vm.userRequests.value.map { it.email }
        )
        assertFalse(vm.isLoggedIn.value)

        // A successful admin login is saved, so the next start begins logged in and in admin mode.
        assertNull(vm.loginError("admin@company.example", "ADMIN_PASSWORD"))
        val next = start()
        assertTrue(next.isLoggedIn.value)
        assertTrue(next.isAdminMode.value)
    }

    @Test
    fun rememberedLoginIsReadBack() {
        start().saveLoginCredentials("yoga@company.example", "secret1")
        val vm = start()
        assertEquals("yoga@company.example", vm.getSavedEmail())
        assertEquals("secret1", vm.getSavedPassword())
    }

    @Test
    fun profileIsKeptAfterRestart() {
        start().updateProfile("Sri Wahyuni", "AGN-AB2-200", "Bandung (BDG)")
        val vm = start()
        assertEquals("Sri Wahyuni", vm.agentName.value)
        assertEquals("AGN-AB2-200", vm.agentCode.value)
        assertEquals("Bandung (BDG)", vm.agentRegion.value)
    }

    @Test
    fun backgroundIsKeptAfterRestart() {
        start().updateBackground(3)
        assertEquals(3, start().backgroundId.value)
    }
}
