/*
 * Bottom-navigation shell with two tabs that switches between two caller-supplied composables.
 * StoreTabs keeps the chosen tab in saveable state, draws one navigation item per enum entry and
 * renders only the selected tab's content inside the scaffold padding.
 */
package com.minotro.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.minotro.R

/**
 * Entry order sets the order of the navigation items; the label is the visible text.
 */
private enum class StoreTab(val label: String) {
    BERANDA("Beranda"),
    RIWAYAT("Riwayat")
}

/**
 * Scaffold with the bottom tabs; [home] and [history] fill the chosen tab.
 */
@Composable
fun StoreTabs(
    home: @Composable () -> Unit,
    history: @Composable () -> Unit,
) {
    // rememberSaveable keeps the chosen tab through recomposition and configuration changes such
    // as rotation; it starts on BERANDA.
    var selected by rememberSaveable { mutableStateOf(StoreTab.BERANDA) }
    Scaffold(
        bottomBar = {
            NavigationBar {
                // Every entry other than BERANDA gets the history icon.
                StoreTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = tab == selected,
                        onClick = { selected = tab },
                        icon = {
                            Icon(
                                painter = painterResource(
                                    if (tab == StoreTab.BERANDA) R.drawable.ic_tab_home else R.drawable.ic_tab_history,
                                ),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                            )
                        },
                        label = { Text(tab.label) },
                    )
                }
            }
        },
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Only the selected lambda is composed, so switching tabs drops the other tab's
            // remembered state.
            if (selected == StoreTab.BERANDA) home() else history()
        }
    }
}
