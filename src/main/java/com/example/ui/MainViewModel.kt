/*
 * Keeps the app's session, agent profile, registered-user list and attendance logs as state flows
 * for the UI, backed by one SharedPreferences file and a Room repository. Each user is stored as
 * keys named "local_user_<field>_<email>", and the set under "registered_emails" says which emails
 * exist. fetchUserRequests rebuilds the UserRequest list from those keys and is called again after
 * each change to them. Login and registration use FirebaseAuth when its setup in init succeeded,
 * and otherwise check the locally stored fields. A successful path writes the login and admin
 * flags both to the flows and to preferences, and attendance logs are read as a shared flow and
 * changed through coroutine calls into the repository.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.AttendanceLog
import com.example.data.AttendanceLogRepository
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Extends AndroidViewModel so the Application can open preferences and the database; most write
 * paths launch in viewModelScope, so queued work is cancelled when the ViewModel is cleared.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One private preference file holds session flags, profile fields, the auto-approve switch,
     * saved credentials and every per-user record below.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("ab2_agent_prefs", Context.MODE_PRIVATE)

    private val _isFirebaseAvailable = MutableStateFlow(false)
    val isFirebaseAvailable = _isFirebaseAvailable.asStateFlow()

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn = _isLoggedIn.asStateFlow()

    private val _isAdminMode = MutableStateFlow(false)
    val isAdminMode = _isAdminMode.asStateFlow()

    private val _userRequests = MutableStateFlow<List<UserRequest>>(emptyList())
    val userRequests = _userRequests.asStateFlow()

    private val _autoApproveEnabled = MutableStateFlow(false)
    val autoApproveEnabled = _autoApproveEnabled.asStateFlow()

    // Room database repository
    private val repository = AttendanceLogRepository(AppDatabase.getDatabase(application).attendanceLogDao())

    /**
     * WhileSubscribed(5000) keeps the upstream repository flow collected for five seconds after
     * the last observer leaves, so a brief gap such as a configuration change does not restart it;
     * observers see an empty list until the first emission.
     */
    val allLogs = repository.allLogs.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Firebase Auth instance
    private var firebaseAuth: FirebaseAuth? = null

    // Agent Profile
    private val _agentName = MutableStateFlow(prefs.getString("agent_name", "Andi Saputra") ?: "Andi Saputra")
    val agentName = _agentName.asStateFlow()

    /**
     * Each profile field is read once at construction, falling back to the given default when the
     * key is absent; later changes arrive only through updateProfile, which writes both the flow
     * and the preference.
     */
    private val _agentCode = MutableStateFlow(prefs.getString("agent_code", "AGN-AB2-085") ?: "AGN-AB2-085")
    val agentCode = _agentCode.asStateFlow()

    private val _agentRegion = MutableStateFlow(prefs.getString("agent_region", "Garut (GRT)") ?: "Garut (GRT)")
    val agentRegion = _agentRegion.asStateFlow()

    // Dashboard background ID
    private val _backgroundId = MutableStateFlow(prefs.getInt("background_id", 0))
    /**
     * Holds 0 until updateBackground has stored another id.
     */
    val backgroundId = _backgroundId.asStateFlow()

    /**
     * Seeding runs before fetchUserRequests so the first list already contains the seeded
     * accounts; the auto-approve flow is loaded from its stored value here.
     */
    init {
        _autoApproveEnabled.value = prefs.getBoolean("auto_approve_enabled", false)
        initializeSimulationUsers()
        fetchUserRequests()

        // If Firebase initialization or getInstance throws, the catch path marks Firebase
        // unavailable, and login and register then take their local branches for the rest of this
        // ViewModel's life.
        try {
            FirebaseApp.initializeApp(application)
            firebaseAuth = FirebaseAuth.getInstance()
            // In this branch the stored is_logged_in flag is not read: the session counts as open
            // only with a current Firebase user or a saved admin flag.
            _isFirebaseAvailable.value = true
            // Check if currently logged in
            _isLoggedIn.value = firebaseAuth?.currentUser != null || prefs.getBoolean("is_admin_mode", false)
            // Read admin mode persistence
            _isAdminMode.value = prefs.getBoolean("is_admin_mode", false)
        } catch (e: Exception) {
            // Without Firebase the locally stored login and admin flags decide the restored
            // session.
            _isFirebaseAvailable.value = false
            // Fall back to the locally stored session
            _isLoggedIn.value = prefs.getBoolean("is_logged_in", false)
            _isAdminMode.value = prefs.getBoolean("is_admin_mode", false)
        }
    }

    /**
     * Seeds four accounts only when the registered set is missing or empty, so removing every
     * account through deleteUserRequest brings the seeded ones back on the next construction.
     */
    private fun initializeSimulationUsers() {
        val registeredEmails = prefs.getStringSet("registered_emails", null)
        if (registeredEmails.isNullOrEmpty()) {
            val initialEmails = setOf(
                "sales@company.example",
                "yoga@company.example",
                "wulan@company.example",
                "eko@company.example"
            )
            // All seeded keys go into one editor and are committed together by the trailing
            // apply(), which writes to disk asynchronously.
            prefs.edit().apply {
                putStringSet("registered_emails", initialEmails)
                // sales
                putString("local_user_name_sales@company.example", "Andi Saputra")
                putString("local_user_code_sales@company.example", "AGN-AB2-085")
                putString("local_user_region_sales@company.example", "Garut (GRT)")
                putString("local_user_status_sales@company.example", "APPROVED")
                putString("local_user_pass_sales@company.example", "smd12345")

                putString("local_user_name_yoga@company.example", "Yoga Prasetyo")
                putString("local_user_code_yoga@company.example", "AGN-AB2-024")
                putString("local_user_region_yoga@company.example", "Garut Barat (GRT-W)")
                putString("local_user_status_yoga@company.example", "PENDING")
                putString("local_user_pass_yoga@company.example", "smd12345")

                putString("local_user_name_wulan@company.example", "Wulan Sari")
                putString("local_user_code_wulan@company.example", "AGN-AB2-108")
                putString("local_user_region_wulan@company.example", "Garut Utara (GRT-N)")
                putString("local_user_status_wulan@company.example", "PENDING")
                putString("local_user_pass_wulan@company.example", "smd12345")

                putString("local_user_name_eko@company.example", "Eko Nugroho")
                putString("local_user_code_eko@company.example", "AGN-AB2-057")
                putString("local_user_region_eko@company.example", "Garut Selatan (GRT-S)")
                putString("local_user_status_eko@company.example", "REJECTED")
                putString("local_user_pass_eko@company.example", "smd12345")
            }.apply()
        }
    }

    /**
     * Maps each registered email to a UserRequest from its per-email keys. A missing status reads
     * as PENDING and missing name, code or region read as empty strings. Sorting by email gives a
     * stable order; the seeded set comes out as eko, sales, wulan, yoga.
     */
    fun fetchUserRequests() {
        // The elvis fallback only matters if the stored value is null; an absent key already
        // yields the empty default.
        val registeredEmails = prefs.getStringSet("registered_emails", emptySet()) ?: emptySet()
        val list = registeredEmails.map { email ->
            val name = prefs.getString("local_user_name_$email", "") ?: "Agen Lapangan"
            val code = prefs.getString("local_user_code_$email", "") ?: "AGN-AB2-001"
            val region = prefs.getString("local_user_region_$email", "") ?: "Garut (GRT)"
            val status = prefs.getString("local_user_status_$email", "PENDING") ?: "PENDING"
            UserRequest(
                email = email,
                name = name,
                code = code,
                region = region,
                status = status
            )
        }
        _userRequests.value = list.sortedBy { it.email }
    }

    /**
     * Writes any status string as given; login blocks only PENDING and REJECTED, so any other
     * value lets the user through.
     */
    fun setUserStatus(email: String, status: String) {
        viewModelScope.launch {
            prefs.edit().putString("local_user_status_$email", status).apply()
            fetchUserRequests()
        }
    }

    /**
     * Flips the flow and persists it; register reads the preference, not this flow, so both must
     * stay in step.
     */
    fun toggleAutoApprove() {
        viewModelScope.launch {
            val newValue = !_autoApproveEnabled.value
            _autoApproveEnabled.value = newValue
            prefs.edit().putBoolean("auto_approve_enabled", newValue).apply()
        }
    }

    /**
     * Adds the email to the registered set if new, then overwrites every field for it, including
     * the password, which is reset to the fixed default even for an existing account.
     */
    fun adminAddAgent(email: String, name: String, code: String, region: String, status: String) {
        viewModelScope.launch {
            // Copies the returned set before changing it, since SharedPreferences does not allow
            // modifying the instance it hands out; writing the new set back is what persists the
            // change.
            val emails = prefs.getStringSet("registered_emails", emptySet())?.toMutableSet() ?: mutableSetOf()
            if (!emails.contains(email)) {
                emails.add(email)
                prefs.edit().putStringSet("registered_emails", emails).apply()
            }
            prefs.edit().apply {
                putString("local_user_name_$email", name)
                putString("local_user_code_$email", code)
                putString("local_user_region_$email", region)
                putString("local_user_status_$email", status)
                putString("local_user_pass_$email", "smd12345")
            }.apply()
            fetchUserRequests()
        }
    }

    /**
     * Drops the email from the registered set and removes its five keys; the key removal runs even
     * when the email was not in the set.
     */
    fun deleteUserRequest(email: String) {
        viewModelScope.launch {
            val emails = prefs.getStringSet("registered_emails", emptySet())?.toMutableSet() ?: mutableSetOf()
            if (emails.contains(email)) {
                emails.remove(email)
                prefs.edit().putStringSet("registered_emails", emails).apply()
            }
            prefs.edit().apply {
                remove("local_user_name_$email")
                remove("local_user_code_$email")
                remove("local_user_region_$email")
                remove("local_user_status_$email")
                remove("local_user_pass_$email")
            }.apply()
            fetchUserRequests()
        }
    }

    // Get/Save email and password from shared preferences
    fun getSavedEmail(): String = prefs.getString("saved_email", "") ?: ""
    /**
     * Both getters return an empty string when nothing was saved.
     */
    fun getSavedPassword(): String = prefs.getString("saved_password", "") ?: ""

    /**
     * Runs on the caller's thread without a coroutine; apply() updates memory at once and writes
     * to disk later.
     */
    fun saveLoginCredentials(emailToSave: String, passwordToSave: String) {
        prefs.edit().apply {
            putString("saved_email", emailToSave)
            putString("saved_password", passwordToSave)
        }.apply()
    }

    /**
     * Checks run in a fixed order: the fixed admin pair, then the stored registration status, then
     * Firebase or local password checking. Callbacks are invoked on success or failure, never
     * both, and the success callback runs inside a viewModelScope coroutine.
     */
    fun login(email: String, password: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Hardcoded constant admin check
        if (email == "admin@company.example" && password == "ADMIN_PASSWORD") {
            // Admin login sets both flags in the flows and preferences but leaves the agent
            // profile unchanged.
            viewModelScope.launch {
                _isAdminMode.value = true
                _isLoggedIn.value = true
                prefs.edit().apply {
                    putBoolean("is_logged_in", true)
                    putBoolean("is_admin_mode", true)
                }.apply()
                onSuccess()
            }
            return
        }

        // Check registration status before allowing login
        val status = if (email == "sales@company.example" && !prefs.contains("local_user_status_$email")) {
            "APPROVED"
        } else {
            // For the seeded sales address with no stored status the branch above yields APPROVED;
            // any other email without a status key gets PENDING, so an email never registered
            // stops here with the pending message before any password check.
            prefs.getString("local_user_status_$email", "PENDING") ?: "PENDING"
        }

        // Only PENDING and REJECTED are refused; APPROVED or any other stored value continues to
        // the password check.
        if (status == "PENDING") {
            onError("Sesi presensi ditunda. Akun Anda sedang menunggu persetujuan (PENDING) dari Admin. Silakan hubungi admin@company.example.")
            return
        }

        if (status == "REJECTED") {
            onError("Akses ditolak. Registrasi Anda telah ditolak/nonaktif oleh Admin. Silakan hubungi admin@company.example untuk mengaktifkan kembali.")
            return
        }

        // The completion listener added without an executor runs on the main thread, where it then
        // launches into viewModelScope.
        if (_isFirebaseAvailable.value && firebaseAuth != null) {
            // Firebase Login
            firebaseAuth!!.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        viewModelScope.launch {
                            _isLoggedIn.value = true
                            _isAdminMode.value = false
                            prefs.edit().apply {
                                putBoolean("is_logged_in", true)
                                putBoolean("is_admin_mode", false)
                            }.apply()
                            // Load user metadata
                            val nm = prefs.getString("local_user_name_$email", "")
                            val cd = prefs.getString("local_user_code_$email", "")
                            val rg = prefs.getString("local_user_region_$email", "")
                            // A stored non-blank name loads the user's saved profile; otherwise a
                            // profile is derived from the email.
                            if (!nm.isNullOrBlank()) {
                                updateProfile(nm, cd ?: "AGN-AB2-001", rg ?: "Garut (GRT)")
                            } else {
                                // The name is the part before "@" with its first letter
                                // uppercased, e.g. "field@host" gives "Field"; the code gets a
                                // random suffix from 100 to 999 on each such login and is stored
                                // only as the current profile, not under the user's keys.
                                val defaultName = email.substringBefore("@").replaceFirstChar { it.uppercase() }
                                updateProfile(defaultName, "AGN-AB2-${(100..999).random()}", "Garut (GRT)")
                            }
                            onSuccess()
                        }
                    } else {
                        // Uses Firebase's localized error text when the task carries an exception,
                        // else the fixed fallback message.
                        onError(task.exception?.localizedMessage ?: "Gagal login via Firebase")
                    }
                }
        } else {
            // Local sign-in
            val storedPassword = prefs.getString("local_user_pass_$email", null)
            // The seeded sales pair is accepted without reading a stored password and always
            // resets the profile to the seeded values.
            if (email == "sales@company.example" && password == "smd12345") {
                viewModelScope.launch {
                    _isLoggedIn.value = true
                    _isAdminMode.value = false
                    prefs.edit().apply {
                        putBoolean("is_logged_in", true)
                        putBoolean("is_admin_mode", false)
                    }.apply()
                    updateProfile("Andi Saputra", "AGN-AB2-085", "Garut (GRT)")
                    onSuccess()
                }
            } else if (storedPassword != null && storedPassword == password) {
                // Any other account must match the password stored under its own key; the profile
                // comes from its per-user keys, with defaults for absent ones.
                viewModelScope.launch {
                    _isLoggedIn.value = true
                    _isAdminMode.value = false
                    prefs.edit().apply {
                        putBoolean("is_logged_in", true)
                        putBoolean("is_admin_mode", false)
                    }.apply()
                    val nm = prefs.getString("local_user_name_$email", "Field Agent") ?: "Field Agent"
                    val cd = prefs.getString("local_user_code_$email", "AGN-AB2-001") ?: "AGN-AB2-001"
                    val rg = prefs.getString("local_user_region_$email", "Garut (GRT)") ?: "Garut (GRT)"
                    updateProfile(nm, cd, rg)
                    onSuccess()
                }
            } else {
                // Reached for a wrong password and for an approved email with no stored password.
                onError("Email/kata sandi salah. Gunakan sales@company.example / smd12345 atau silakan daftar terlebih dahulu.")
            }
        }
    }

    fun register(
        email: String,
        password: String,
        name: String,
        code: String,
        region: String,
        onSuccess: (Boolean) -> Unit,
        onError: (String) -> Unit
    ) {
        // The approval status is fixed from the stored switch at call time, before any
        // asynchronous work starts.
        val isAuto = prefs.getBoolean("auto_approve_enabled", false)
        val targetStatus = if (isAuto) "APPROVED" else "PENDING"

        // Local records are written only after Firebase creates the account; this branch stores no
        // local password, so a later local sign-in for this email finds none.
        if (_isFirebaseAvailable.value && firebaseAuth != null) {
            firebaseAuth!!.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        viewModelScope.launch {
                            val emails = prefs.getStringSet("registered_emails", emptySet())?.toMutableSet() ?: mutableSetOf()
                            if (!emails.contains(email)) {
                                emails.add(email)
                                prefs.edit().putStringSet("registered_emails", emails).apply()
                            }
                            prefs.edit().apply {
                                putString("local_user_name_$email", name)
                                putString("local_user_code_$email", code)
                                putString("local_user_region_$email", region)
                                putString("local_user_status_$email", targetStatus)
                            }.apply()
                            fetchUserRequests()
                            // With auto-approve the new user is logged in at once and onSuccess
                            // gets true; otherwise onSuccess gets false and the account waits as
                            // PENDING.
                            if (isAuto) {
                                updateProfile(name, code, region)
                                _isLoggedIn.value = true
                                _isAdminMode.value = false
                                prefs.edit().apply {
                                    putBoolean("is_logged_in", true)
                                    putBoolean("is_admin_mode", false)
                                }.apply()
                                onSuccess(true)
                            } else {
                                onSuccess(false)
                            }
                        }
                    } else {
                        onError(task.exception?.localizedMessage ?: "Gagal daftar via Firebase")
                    }
                }
        } else {
            // Without Firebase the password is stored locally as well; registering an existing
            // email overwrites all of its fields and keeps it once in the set.
            viewModelScope.launch {
                val emails = prefs.getStringSet("registered_emails", emptySet())?.toMutableSet() ?: mutableSetOf()
                if (!emails.contains(email)) {
                    emails.add(email)
                    prefs.edit().putStringSet("registered_emails", emails).apply()
                }
                prefs.edit().apply {
                    putString("local_user_pass_$email", password)
                    putString("local_user_name_$email", name)
                    putString("local_user_code_$email", code)
                    putString("local_user_region_$email", region)
                    putString("local_user_status_$email", targetStatus)
                }.apply()
                fetchUserRequests()
                if (isAuto) {
                    updateProfile(name, code, region)
                    _isLoggedIn.value = true
                    _isAdminMode.value = false
                    prefs.edit().apply {
                        putBoolean("is_logged_in", true)
                        putBoolean("is_admin_mode", false)
                    }.apply()
                    onSuccess(true)
                } else {
                    onSuccess(false)
                }
            }
        }
    }

    /**
     * Signs out of Firebase only when it was set up, then clears both flags; the profile,
     * background and saved credentials stay as they are.
     */
    fun logout(onSuccess: () -> Unit) {
        viewModelScope.launch {
            if (_isFirebaseAvailable.value) {
                firebaseAuth?.signOut()
            }
            _isLoggedIn.value = false
            _isAdminMode.value = false
            prefs.edit().apply {
                putBoolean("is_logged_in", false)
                putBoolean("is_admin_mode", false)
            }.apply()
            onSuccess()
        }
    }

    /**
     * Sets the flow and persists the id so the next construction starts from it.
     */
    fun updateBackground(id: Int) {
        viewModelScope.launch {
            _backgroundId.value = id
            prefs.edit().putInt("background_id", id).apply()
        }
    }

    /**
     * Updates the three profile flows and their preference keys together, inside a new coroutine,
     * so the change lands after this call returns.
     */
    fun updateProfile(name: String, code: String, region: String) {
        viewModelScope.launch {
            _agentName.value = name
            _agentCode.value = code
            _agentRegion.value = region
            prefs.edit().apply {
                putString("agent_name", name)
                putString("agent_code", code)
                putString("agent_region", region)
            }.apply()
        }
    }

    /**
     * The timestamp is taken when the coroutine runs, and the photo stays null when none is
     * passed.
     */
    fun addLog(type: String, details: String, photoBase64: String? = null) {
        viewModelScope.launch {
            val log = AttendanceLog(
                type = type,
                timestamp = System.currentTimeMillis(),
                details = details,
                photoBase64 = photoBase64
            )
            repository.insert(log)
        }
    }

    /**
     * Removal goes through the repository; the call returns before the delete completes.
     */
    fun deleteLog(log: AttendanceLog) {
        viewModelScope.launch {
            repository.delete(log)
        }
    }

    /**
     * Removes every log through the repository, asynchronously like the other log calls.
     */
    fun clearLogs() {
        viewModelScope.launch {
            repository.clearAll()
        }
    }
}
