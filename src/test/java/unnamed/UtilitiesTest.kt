/*
 * Checks small helpers one at a time: Basic auth encoding, sequence and comparator wrappers, map
 * and class-name extensions, the distinctUntilChanged operators on ObservableSource, semaphore
 * segments, Koin with view models, KvStore and the HTTP client. The tests share no state beyond
 * what App.reset clears after each one. The last test also sets the api.weather.url system
 * property, pointing it at a loopback server before the client is built.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import server.StandInServer
import testing.App

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    @After
    fun tearDown() = App.reset()

    @Test
    fun basicAuthEncodesUserColonPassword() = assertEquals("Basic YTpi", BasicAuth.basic("a", "b"))

    @Test
    fun dropWhileSequenceDropsOnlyTheLeadingRun() {
        // Dropping stops at the first element that fails the test (5), so the later 1 is kept. A
        // sequence that never fails gives nothing.
        assertEquals(listOf(5, 1), DropWhileSequence(sequenceOf(1, 2, 5, 1)) { it < 3 }.toList())
        assertEquals(emptyList<Int>(), DropWhileSequence(sequenceOf(1, 2)) { it < 3 }.toList())
    }

    @Test
    fun reverseComparatorReversesAndReversesBack() {
        val natural = Comparator<Int> { a, b -> a.compareTo(b) }
        assertEquals(listOf(3, 2, 1), listOf(2, 3, 1).sortedWith(ReverseComparator(natural)))
        // Reversing a reverse comparator returns the very comparator it wraps, not a new wrapper.
        assertSame(natural, ReverseComparator(natural).reversed())
    }

    @Test
    fun subListRangeEndIsExclusive() {
        // setRange(2, 5) covers indices 2, 3 and 4, so the view has three elements.
        val view = SubList(listOf("a", "b", "c", "d", "e", "f")).apply { setRange(2, 5) }
        assertEquals(listOf("c", "d", "e"), view.toList())
    }

    @Test
    fun matchGroupsAreFoundByName() {
        val groups = Regex("(?<city>\\w+)-(?<code>\\d+)").find("hz-330100")!!.groups
        assertEquals("330100", groups["code"]!!.value)
    }

    @Test
    fun mapEntriesAreRemovedOnlyWithTheirValueAndDefaultsFillMissingKeys() {
        val map = mutableMapOf("a" to 1)
        // removeEntry removes only when the key maps to the given value; a mismatch returns false
        // and leaves the entry.
        assertFalse(map.removeEntry("a", 2))
        assertTrue(map.removeEntry("a", 1))
        // After the removal the key is missing, so the default 7 comes back.
        assertEquals(7, map.getOrDefaultValue("a", 7))
    }

    @Test
    fun qualifiedOrSimpleNameIsTheQualifiedNameOrForALocalClassTheSimpleName() {
        class Local
        // A local class has no qualified name, so its simple name is used.
        assertEquals("kotlin.String", String::class.qualifiedOrSimpleName)
        assertEquals("Local", Local::class.qualifiedOrSimpleName)
    }

    @Test
    fun distinctUntilChangedDropsConsecutiveRepeatsByKeyAndIsNotWrappedTwice() {
        // Each collector receives a, a, B, b, a in turn.
        val source = ObservableSource<String> { collector -> listOf("a", "a", "B", "b", "a").forEach(collector) }
        fun collect(observable: ObservableSource<String>) = mutableListOf<String>().also { list -> observable.collect { list.add(it) } }

        val distinct = distinctUntilChanged(source)
        // Only the second a is dropped; B and b differ, and the last a follows b.
        assertEquals(listOf("a", "B", "b", "a"), collect(distinct))
        // Applying the operator to its own output returns the same object instead of wrapping it
        // again.
        assertSame(distinct, distinctUntilChanged(distinct))

        val byLowercase: (String) -> String = { it.lowercase() }
        val byKey = distinctUntilChangedBy(source, byLowercase)
        // By lowercase key, B and b are equal, so b is dropped too, leaving a, B, a.
        assertEquals(listOf("a", "B", "a"), collect(byKey))
        // With the same selector instance, an already keyed source comes back unchanged.
        assertSame(byKey, distinctUntilChangedBy(byKey, byLowercase))
    }

    @Test
    fun aCleanedSegmentLeavesItsListUnlessPointedAtOrTheTail() {
        // Only second gets a 1 as its last argument, and it alone outlives full cleaning until
        // decrementPointers, so that argument counts the pointers held on a segment.
        val first = SemaphoreSegment(0, null, 0)
        val second = SemaphoreSegment(1, first, 1)
        val third = SemaphoreSegment(2, second, 0)
        first.next = second
        second.next = third

        // Cleaning every cell does not remove a segment while a pointer is held. Dropping the last
        // pointer removes it, and after that no new pointer can be taken.
        repeat(SEGMENT_SIZE) { second.cleanCell(it) }
        assertFalse(second.isRemoved)
        assertTrue(second.decrementPointers())
        assertTrue(second.isRemoved)
        assertFalse(second.tryIncPointers())

        repeat(SEGMENT_SIZE) { first.cleanCell(it) }
        // first goes once cleaned, having no pointers, but third stays, being the tail, and still
        // accepts pointers.
        repeat(SEGMENT_SIZE) { third.cleanCell(it) }
        assertTrue(first.isRemoved)
        assertFalse(third.isRemoved)
        assertTrue(third.tryIncPointers())
    }

    class Counter : ViewModel()

    @Test
    fun koinApplicationAppliesItsDeclarationAndViewModelsBelongToTheirOwner() {
        /**
         * Counter is a factory in the screen scope, so the sameness checked below comes from the
         * owner's ViewModelStore, not from Koin.
         */
        val koin = koinApplication { modules(module { scope(named("screen")) { factory { Counter() } } }) }.koin
        val owner = object : ViewModelStoreOwner {
            val store = ViewModelStore()
            override fun getViewModelStore() = store
        }
        val scope = koin.createScope("screen", named("screen"))
        val parameters = ViewModelParameter(Counter::class) { owner }
        /**
         * The view model is kept in the owner's store, so a second request and a plain
         * ViewModelProvider on that store give the same instance.
         */
        val counter = scope.getViewModel(parameters)
        assertSame(counter, scope.getViewModel(parameters))
        assertSame(counter, androidx.lifecycle.ViewModelProvider(owner.store, androidx.lifecycle.ViewModelProvider.NewInstanceFactory()).get(Counter::class.java))
    }

    @Test
    fun kvStoreKeepsEachTypeAndIntsOfPutIntApart() {
        KvStore.put("long", 5L)
        KvStore.put("flag", true)
        KvStore.put("name", "北京")
        KvStore.put("count", 3)
        // Float, Double and ByteArray are accepted as well as the three types read back below.
        listOf(1.5f, 2.5, byteArrayOf(1)).forEach { KvStore.put("other", it) }
        assertEquals(Triple(5L, true, "北京"), Triple(KvStore.getLong("long"), KvStore.getBoolean("flag"), KvStore.getString("name")))
        // put with an Int does not write where getInt reads, so getInt still gives 0 until putInt
        // stores the value.
        assertEquals(0, KvStore.getInt("count"))
        KvStore.putInt("count", 4)
        assertEquals(4, KvStore.getInt("count"))
        // getBoolean2 gives true for a key that was never set.
        assertTrue(KvStore.getBoolean2("unset"))
        // A type put does not take, such as a List, throws IllegalArgumentException.
        assertTrue(runCatching { KvStore.put("list", listOf(1)) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun requestsCarryTheCommonParamsAndTheirAnswerIsReadable() {
        var query = emptyMap<String, String>()
        // The server records the parameters it receives and answers code 200 and msg ok as JSON.
        val server = StandInServer("/weather/query") { params -> query = params; mapOf("code" to 200, "msg" to "ok") }
        // The property is set before ApiFactory is built from HttpApi.BASE_URL, so the request
        // goes to the loopback server.
        System.setProperty("api.weather.url", server.start())
        try {
            val answer = runBlocking { withContext(Dispatchers.IO) { ApiFactory(HttpApi.BASE_URL).create().getWeather(mutableMapOf(), mutableMapOf("city" to "杭州市")) } }
            assertEquals(200 to "ok", answer.code to answer.msg)
            // Besides the caller's city, the request carries the common brand, app version,
            // channel and request-source fields.
            assertEquals(listOf("robolectric", "100", "0", "tyzkhcp", "杭州市"), listOf("brand", "appver", "channel", "reqAppSource", "city").map { query[it] })
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop()
        }
    }
}
