/*
 * Flags the live fixture whose match id equals current as shown in the notch, with an empty
 * current meaning id 0. It stores the flagged copies back into allFixtures and returns a separate
 * copy.
 */
package com.zentenix.notchscreenview.Models

fun CurrentFixtureUpdate(
    current: String,
    allFixtures: LiveScoreCricDataModels.AllFixtures,
): List<CricScoreAdapterItem.LiveFixtures> {

    val int = if (current == "") 0 else current.toInt()

    val fixtures = allFixtures.fixtureList().map {
        it.copy(isMatchInNotch = int == it.fixture.matchId)
    }

    // Replace the stored items with the updated copies
    val list = allFixtures.fixtureList()
    list.clear()
    list.addAll(fixtures)

    return allFixtures.fixtureList().toMutableList()
}
