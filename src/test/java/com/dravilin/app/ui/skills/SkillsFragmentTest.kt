/*
 * Checks the skills screen, signed in through openScreen, which waits until home has recorded the
 * login and then navigates to nav_skills. Tests switch modes and tabs by clicking their text and
 * tap a skill's Lesson or Quiz button. They check navigation with assertOpened, which verifies the
 * destination and its argument and then pops back to the skills screen. The self-test tab sums
 * five answers into a named band. RetrofitClient keeps its token provider and session-expiry
 * listener in static state, so signOut clears both after every test.
 */
package com.dravilin.app.ui.skills

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.stubs.backend.BackendRule
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Skills screen (nav_skills) as Asha: 320 EQ XP, and a 1-day streak once home has recorded the login. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class SkillsFragmentTest {
    private val compose = createEmptyComposeRule()

    /**
     * BackendRule is the outer rule, so it is set up before the compose rule and torn down after
     * it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
        RetrofitClient.onSessionExpiredListener = null
    }

    /**
     * Matches the label only inside a node whose text is the skill name, so the same button on
     * another skill's card is not taken.
     */
    private fun button(label: String, skill: String) = compose.onNode(hasText(label) and hasAnyAncestor(hasText(skill)))

    @Test
    fun modesFilterTheTreeAndTheGateOpensLessonQuizOrLock() {
        openScreen(compose, R.id.nav_skills, "Tier 1: Focus Anchor").use { scenario ->
            compose.onNodeWithText("Tier 3: Ethical Persuasion").assertExists()
            // Survival drills stay hidden until the Survival tab is chosen in the next test.
            compose.onNodeWithText("Fire Escape Drill").assertDoesNotExist()

            compose.onNodeWithText("Monk Mode").performClick()
            compose.onNodeWithText("Tier 1: Focus Anchor").assertDoesNotExist()
            compose.onNodeWithText("Tier 2: Memory Palace").assertExists()

            // 320 EQ XP is short of the 400 the lesson needs: the lock dialog names both.
            button("Lesson", "Tier 3: Ethical Persuasion").performClick()
            compose.onNodeWithText("It needs a 1-day streak and 400 EQ XP.", substring = true).assertExists()
            compose.onNodeWithText("You have a 1-day streak and 320 EQ XP.", substring = true).assertExists()
            compose.onNodeWithText("Understand").performClick()

            button("Lesson", "Tier 2: Memory Palace").performClick()
            // After the pop back, Tier 1, which Monk Mode had hidden, shows again; the wait below
            // relies on this.
            scenario.assertOpened(R.id.nav_lesson_detail, "lessonId", "lesson-memory")

            // Focus Basics has only its lesson quiz, so Quiz goes straight to it.
            compose.waitFor("Tier 1: Focus Anchor")
            button("Quiz", "Tier 1: Focus Anchor").performClick()
            scenario.assertOpened(R.id.nav_quiz, "quizId", "quiz-focus")
        }
    }

    @Test
    fun survivalTabShowsTheDrillsAndCheckpointQuizzesOpenTheShortcut() {
        openScreen(compose, R.id.nav_skills, "Tier 1: Focus Anchor").use { scenario ->
            button("Quiz", "Tier 2: Memory Palace").performClick()
            // Memory Palace also has checkpoint quizzes, so Quiz opened this route picker rather
            // than a quiz.
            compose.onNodeWithText("Quizzes: Palace Building").assertExists()
            compose.onNodeWithText("Pick a Route").assertExists()
            compose.onNodeWithText("Main Lesson Quiz").performClick()
            scenario.assertOpened(R.id.nav_quiz, "quizId", "quiz-memory")

            compose.waitFor("\ud83d\udee1\ufe0f Survival")
            compose.onNodeWithText("\ud83d\udee1\ufe0f Survival").performClick()
            compose.onNodeWithText("Fire Escape Drill").assertExists()
            compose.onNodeWithText("Tier 1: Focus Anchor").assertDoesNotExist()
        }
    }

    @Test
    fun selfTestShowsTheBandOfTheFiveAnswers() {
        openScreen(compose, R.id.nav_skills, "Tier 1: Focus Anchor").use {
            compose.onNodeWithText("\ud83d\udcdd Test Skills").performClick()
            val threes = compose.onAllNodesWithText("3")
            // Assumes the nth node with the text 3 belongs to question n, which covers questions 1
            // to 4.
            for (question in 0 until 4) threes[question].performClick()
            compose.onNodeWithText("Show Skill Result").assertIsNotEnabled()
            // Four answers of 3 and one of 4 make 16, the top of "Strong foundation".
            compose.onAllNodesWithText("4")[4].performClick()
            // Show Skill Result becomes enabled only once all five questions are answered.
            compose.onNodeWithText("Show Skill Result").assertIsEnabled().performClick()
            compose.onNodeWithText("Strong foundation").assertExists()
            compose.onNodeWithText("Your score: 16 / 20").assertExists()
        }
    }
}
