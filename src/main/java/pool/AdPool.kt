package pool

/** Loaded ads (or ad views) waiting to be shown, oldest first. */
class AdPool : java.util.ArrayDeque<Any>()
