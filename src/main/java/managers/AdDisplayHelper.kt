package managers

typealias AdDisplayHelper = ads.AdDisplayHelper
