/*
 * Holds fixed composable contents for the community screen: tab labels, button texts, text-field
 * labels, a dialog-style title and the empty-state blocks shown inside lazy lists. Each field's
 * receiver type decides where it can go: RowScope lambdas fit button and tab content slots,
 * LazyItemScope lambdas go inside lazy list item blocks, and receiver-less lambdas fit plain
 * composable slots. The fields are mutable vars on a singleton object, so assigning a new lambda
 * changes what every later reader renders. No other state is kept, and no call order is required.
 */
package com.dravilin.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.dravilin.app.ui.common.EmptyState
import com.dravilin.app.ui.common.dravilinMuted

// Shared, capture-free composable contents (button labels, placeholders, empty states) of the community screen.
internal object ComposableSingletonsCommunityFragment {
  /**
   * Each label is a plain composable lambda: it captures nothing and its text never changes
   * between compositions.
   */
  internal var lambda_feedTabLabel: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		// softWrap set to false together with maxLines 1 keeps each tab label on one line, so
    		// a narrow tab clips its text instead of wrapping it; the Market and Events labels
    		// below use the same settings.
    		Text(text = "📜 Feed", color = Color.White, softWrap = false, maxLines = 1)
  }
  internal var lambda_marketTabLabel: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		Text(text = "🛍️ Market", color = Color.White, softWrap = false, maxLines = 1)
  }
  internal var lambda_eventsTabLabel: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		Text(text = "🎟️ Events", color = Color.White, softWrap = false, maxLines = 1)
  }
  internal var lambda_writePostButtonText: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		Text(text = "Write Post ✏️", color = Color.White)
  }
  internal var lambda_noDiscussionsEmptyState: @Composable LazyItemScope.() -> Unit =
      @Composable fun LazyItemScope.() {
    		// Every empty state here passes two strings to EmptyState, with the short headline
    		// first and the longer hint second, and a LazyItemScope receiver so it can be emitted
    		// as a list item.
    		EmptyState("No discussions here yet",
      	"Be the first to share an insight or reflection.")
  }
  internal var lambda_playButtonText: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		// At 12.sp, this label and the Send and comment placeholder texts are smaller than the
    		// other button labels, which keep the default size.
    		Text(text = "Play", color = Color.White, fontSize = 12.sp)
  }
  internal var lambda_commentPlaceholder: @Composable () -> Unit =
      @Composable {
    		// This is the only text here that uses the shared dravilinMuted color; the other
    		// colored labels use white or black.
    		Text(text = "Add reflection...", color = dravilinMuted, fontSize = 12.sp)
  }
  internal var lambda_sendButtonText: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		// Without an explicit color, Send, Publish and the two field labels take their color
    		// from the surrounding content color rather than from a fixed value.
    		Text(text = "Send", fontSize = 12.sp)
  }
  internal var lambda_noRequestedOrdersEmptyState: @Composable LazyItemScope.() -> Unit =
      @Composable fun LazyItemScope.() {
    		EmptyState("No requested orders",
      	"Items waiting for admin fulfillment will appear here.")
  }
  internal var lambda_noReceivedOrdersEmptyState: @Composable
  LazyItemScope.() -> Unit = @Composable fun LazyItemScope.() {
    		EmptyState("No received orders",
      	"Completed market rewards will appear here after fulfillment.")
  }
  internal var lambda_productsComingSoonEmptyState: @Composable LazyItemScope.() -> Unit =
      @Composable fun LazyItemScope.() {
    		EmptyState("Coming Soon",
      	"Baharse products are not available in your area right now.")
  }
  internal var lambda_buyButtonText: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		Text(text = "Buy", color = Color.White, fontWeight = FontWeight.Bold)
  }
  internal var lambda_marketEmptyState: @Composable LazyItemScope.() -> Unit =
      @Composable fun LazyItemScope.() {
    		EmptyState("Market is currently empty",
      	"Admin-created rewards will appear here.")
  }
  internal var lambda_noProductsFoundEmptyState: @Composable
  LazyItemScope.() -> Unit = @Composable fun LazyItemScope.() {
    		EmptyState("No products found",
      	"No admin-created rewards are available in this category.")
  }
  internal var lambda_purchasePassButtonText: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		// Purchase Pass is the only label drawn in black; the rest use white or the inherited
    		// color.
    		Text(text = "Purchase Pass", color = Color.Black, fontWeight = FontWeight.Bold)
  }
  internal var lambda_noEventsEmptyState: @Composable LazyItemScope.() -> Unit =
      @Composable fun LazyItemScope.() {
    		EmptyState("No events here yet",
      	"Check back later for new activities.")
  }
  internal var lambda_eventQuizButtonText: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		Text(text = "Event Quiz", color = Color.White)
  }
  /**
   * With no receiver, this title fits any slot typed as a plain composable function, the same as
   * the field labels below.
   */
  internal var lambda_composePostTitle: @Composable () -> Unit = @Composable {
      Text(text = "Compose Reflection Post", color = Color.White, fontWeight = FontWeight.Bold)
  }
  internal var lambda_postTitleLabel: @Composable () -> Unit =
      @Composable {
    		Text(text = "Post Title")
  }
  internal var lambda_postBodyLabel: @Composable () -> Unit =
      @Composable {
    		Text(text = "What did you learn today?")
  }
  internal var lambda_publishButtonText: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		Text(text = "Publish")
  }
  internal var lambda_cancelButtonText: @Composable RowScope.() -> Unit =
      @Composable fun RowScope.() {
    		Text(text = "Cancel", color = Color.White)
  }
}
