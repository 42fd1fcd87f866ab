package app.ui.attrs

import com.elrizo.tv.ui.main.MainActivity

/** The main screen, as the guide reaches it. */
class ActivityHolder(@JvmField val activity: MainActivity)
