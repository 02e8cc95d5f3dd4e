package com.mibero

object Utils {

    // Asset name of each mod -> (its name, its picture)
    private val mods = mapOf(
        "furniture_mod.zip" to (R.string.mod_furniture to R.drawable.mod_furniture),
        "animal.zip" to (R.string.mod_animal to R.drawable.mod_animal),
        "sonic.zip" to (R.string.mod_sonic to R.drawable.mod_sonic),
        "supercar.zip" to (R.string.mod_supercar to R.drawable.mod_supercar),
        "beyblade.zip" to (R.string.mod_beyblade to R.drawable.mod_beyblade),
        "skeleton.zip" to (R.string.mod_skeleton to R.drawable.mod_skeleton),
        "lucky.zip" to (R.string.mod_lucky to R.drawable.mod_lucky),
        "ben_alien.zip" to (R.string.mod_ben_alien to R.drawable.mod_ben_alien),
        "ladybug.zip" to (R.string.mod_ladybug to R.drawable.mod_ladybug)
    )

    // An unknown name gets the furniture mod's, as the screens do without a mod.
    private fun getMod(mod: String) = mods[mod] ?: mods.getValue(CURRENT_MOD_DEFAULT_VALUE)

    /**
     * Both getters return resource ids, not text or images.
     */
    fun getModName(mod: String): Int = getMod(mod).first

    fun getModDrawable(mod: String): Int = getMod(mod).second
}
