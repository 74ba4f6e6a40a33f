package calls

/** Which apps count as phone (dialer) apps for the call island. */
object CallRelatedPackages {
    /** A package whose name contains one of these counts as a dialer. */
    val callPackageKeywords = listOf("dialer", "incallui", "telecom", "phone", "contacts")

    /** Dialer apps whose names carry none of the keywords; matched by whole name. */
    val extraCallPackages: List<String>? = listOf("com.truecaller")
}
