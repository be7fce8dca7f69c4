package app.di8

import activity.ActivityClassSource
import activity.ActivityProvider
import activity.ActivityProviderFactory
import androidx.appcompat.app.AppCompatActivity
import com.brivofen.VpnApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val appModule: Module = module {
    // A factory, so it is resolved again on each get; null when no MainActivity has been tracked
    // yet.
    factory<AppCompatActivity?> {
        // Trích xuất VpnApplication và ép kiểu an toàn, lấy callbacks trực tiếp thuộc tính public
        val application = get<android.app.Application>() as? VpnApplication
        val callbacks = application?.activityTracker
        // Also null when the tracked activity is not an AppCompatActivity.
        callbacks?.currentActivity as? AppCompatActivity
    }

    // Khai báo ActivityClassSource: Trả về giá trị lớp tĩnh của MainActivity của bạn
    single<ActivityClassSource> {
        ActivityClassProvider(com.brivofen.MainActivity::class.java)
    }

    // Built when Koin starts, so androidContext must be registered by then.
    single<ActivityProvider>(createdAtStart = true) {
        ActivityProviderFactory.create(androidContext())
    }
}
