/*
 * Renders a home screen driven by HomeViewModel. It collects uiState and searchText as Compose
 * state and shows a top bar that switches between a title and a search field. The body shows a
 * spinner, a message with a retry button, or CombinedList, depending on the state. Search is
 * one-way: the field reports each edit through onSearchTextChanged and displays whatever
 * searchText the view model emits back. The only local state is whether the search bar is open,
 * plus the focus requester that the first LaunchedEffect uses after each toggle. Navigation leaves
 * the screen through the two callbacks, and bookmarking is allowed only when
 * SharedPreferencesManager.isLoggedIn() returns true.
 */
package com.ixvino.ramsarpowerappcompose.ui.screens

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvino.ramsarpowerappcompose.data.local.SharedPreferencesManager
import com.ixvino.ramsarpowerappcompose.ui.components.CombinedList
import com.ixvino.ramsarpowerappcompose.viewmodel.HomeUiState
import com.ixvino.ramsarpowerappcompose.viewmodel.HomeViewModel

/**
 * Stateless apart from the search-bar toggle. viewModel() supplies a HomeViewModel scoped to the
 * nearest ViewModelStoreOwner unless one is passed in. onNavigateToRegionDetails receives the
 * region id String from CombinedList unchanged. onNavigateToLogin fires only when a bookmark
 * toggle is attempted while logged out. The OptIn covers the experimental Material 3 TopAppBar
 * API.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun HomeScreen(
    homeViewModel: HomeViewModel = viewModel(),
    onNavigateToLogin: () -> Unit,
    onNavigateToRegionDetails: (String) -> Unit
) {
    // Every emission of uiState recomposes the screen; the when below copies it into a local val
    // so the sealed subtypes can be smart-cast.
    val uiState by homeViewModel.uiState.collectAsState()
    // The text field's value comes only from this flow, so typed characters appear only if
    // onSearchTextChanged updates searchText.
    val searchText by homeViewModel.searchText.collectAsState()
    val uriHandler = LocalUriHandler.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val context = LocalContext.current

    // Held with remember rather than rememberSaveable, so the search bar closes again after a
    // configuration change recreates the composition.
    var showSearchBar by remember { mutableStateOf(false) }
    val searchFocusRequester = remember { FocusRequester() }

    // Focus the search field and show the keyboard when the search bar opens; clear both when it closes
    LaunchedEffect(showSearchBar) {
        if (showSearchBar) {
            // requestFocus throws if the FocusRequester is not yet attached to a composed node;
            // the catch keeps that case from crashing the screen.
            try { searchFocusRequester.requestFocus(); keyboardController?.show() }
            catch (e: Exception) { println("HomeScreen: Focus/Keyboard Err: ${e.message}") }
        } else {
            // This branch also runs once on first composition, because showSearchBar starts false,
            // so the keyboard is hidden when the screen first appears.
            focusManager.clearFocus(); keyboardController?.hide() }
    }

    // Reload whenever the logged-in user changes
    LaunchedEffect(SharedPreferencesManager.userId) {
        // The key is read during composition. The effect runs when the screen enters composition
        // and restarts only if a later recomposition reads a different userId.
        homeViewModel.loadInitialData()
    }

    // Used only as the text passed to the share intent below.
    val webAppUrl = "http://webapp.example/outages"

    // Scaffold passes innerPadding to the body so the content starts below the top bar instead of
    // underneath it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { if (showSearchBar) {
                    // The text field fills the title slot and sends every keystroke to the view
                    // model. The Search key only clears focus. The clear icon appears only while
                    // the text is non-empty. The back arrow in navigationIcon hides the bar and
                    // also resets the text to an empty string, so a closed bar never keeps a
                    // leftover query.
                    OutlinedTextField( value = searchText, onValueChange = { homeViewModel.onSearchTextChanged(it) },
                        modifier = Modifier.fillMaxWidth().focusRequester(searchFocusRequester).padding(end = 0.dp),
                        placeholder = { Text("جستجو...") },
                        trailingIcon = { if (searchText.isNotEmpty()) { IconButton(onClick = { homeViewModel.onSearchTextChanged("") }) { Icon( Icons.Filled.Clear, "پاک کردن", tint = MaterialTheme.colorScheme.onPrimaryContainer) } } },
                        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
                        singleLine = true,
                        shape = MaterialTheme.shapes.medium,
                        colors = TextFieldDefaults.colors(
                            focusedTextColor = MaterialTheme.colorScheme.onPrimaryContainer,
                            unfocusedTextColor = MaterialTheme.colorScheme.onPrimaryContainer,
                            focusedContainerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.1f),
                            unfocusedContainerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                            errorContainerColor = Color.Transparent,
                            cursorColor = MaterialTheme.colorScheme.onPrimaryContainer,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            disabledIndicatorColor = Color.Transparent,
                            errorIndicatorColor = Color.Transparent,
                            focusedPlaceholderColor = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.5f),
                            unfocusedPlaceholderColor = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.5f)
                        )
                    )
                } else { Text("اطلاع رسانی قطعی برق") } },
                navigationIcon = { if (showSearchBar) { IconButton(onClick = { showSearchBar = false; homeViewModel.onSearchTextChanged("") }) { Icon( Icons.Filled.ArrowBack, contentDescription = "بستن جستجو") } } },
                actions = {
                    if (!showSearchBar) { IconButton(onClick = { showSearchBar = true }) { Icon( Icons.Filled.Search, contentDescription = "جستجو") } }
                    // Share button
                    IconButton(onClick = {
                        val shareIntent = Intent().apply {
                            // ACTION_SEND with type text/plain, wrapped in createChooser, always
                            // shows the system picker. If no app can handle it, startActivity
                            // throws and the catch only prints the message.
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, "اطلاعات قطعی برق رامسر: $webAppUrl") // Share text with the web app URL
                            putExtra(Intent.EXTRA_SUBJECT, "قطعی برق رامسر")
                            type = "text/plain"
                        }
                        try { context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری از طریق...")) } // Open Android's share sheet
                        catch (e: Exception) { println("HS: No app to handle share: ${e.message}") }
                    }) { Icon( Icons.Filled.Share, contentDescription = "اشتراک‌گذاری") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize()) {
            // The Error branch shows state.message with a retry button that calls loadInitialData
            // again. Loading shows only a centred spinner.
            when (val state = uiState) {
                is HomeUiState.Loading -> { CircularProgressIndicator(modifier = Modifier.align(Alignment.Center)) }
                is HomeUiState.Success -> {
                    // The empty-list message and button depend on searchText.isNotBlank(). For
                    // example, a query "xyz" with no matches shows a not-found message with a
                    // clear button that resets the query. A query of only spaces counts as blank,
                    // so it shows the no-data message with a reload button that calls
                    // loadInitialData. Non-empty lists go to CombinedList. There, web links that
                    // are null or empty are ignored, and bookmark toggles are sent to the view
                    // model only when the user is logged in.
                    if (state.displayList.isEmpty()) { Column( modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally ) { Text( if(searchText.isNotBlank()) "هیچ محله‌ای با عبارت '$searchText' یافت نشد." else "هیچ اطلاعاتی موجود نیست.", textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge); Spacer(Modifier.height(8.dp)); Button(onClick = { if(searchText.isNotBlank()) { homeViewModel.onSearchTextChanged("") } else { homeViewModel.loadInitialData() } }) { Text(if(searchText.isNotBlank()) "پاک کردن جستجو" else "بارگذاری مجدد") } } }
                    else { CombinedList( displayList = state.displayList,
                        onNavigateToRegionDetails = { regionId -> onNavigateToRegionDetails(regionId) },
                        onOpenWebApp = { url -> if (!url.isNullOrEmpty()) { try { uriHandler.openUri(url) } catch (e: Exception) { println("HS: No app to open link: $url, ${e.message}") } } },
                        onToggleBookmark = { regionId, isBookmarked -> if (SharedPreferencesManager.isLoggedIn()) { homeViewModel.toggleBookmarkRegion(regionId, isBookmarked) } else { onNavigateToLogin() } }
                    ) }
                }
                is HomeUiState.Error -> { Column( modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally ) { Text( "خطا:\n${state.message}", color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge); Spacer(Modifier.height(16.dp)); Button(onClick = { homeViewModel.loadInitialData() }) { Text("تلاش مجدد") } } }
            }
        }
    }
}
