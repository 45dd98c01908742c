package tv.obvarex.app

import org.junit.Test

class HomeScreenTest : AppTest() {
    @Test
    fun homeShowsEachSectionAndOpensDetail() {
        signIn("sara", "sara-1234")
        launch()
        waitForText("رود ماه", substring = false)
        waitForText("ادامه تماشا")
        waitForText("کره جنوبی")
        waitForText("عاشقانه")
        waitForText("تمام\u200cشده")
        click("درام آرشیو 1")
        waitForText("عنوانی از آرشیو.")
    }
}
