/*
 * A Resources subclass that answers lookups by passing each overridden call to another Resources
 * object, base, given at construction. Each override calls a getBase* or similar helper, which
 * calls the same method on base, so values come from base rather than from the superclass state
 * built from base's assets, metrics and configuration. Configuration updates go to both the
 * superclass and base. getDrawable(int) is the only override that does more than forward.
 */
package app.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.ResourceManagerInternal;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 封装Resources，把调用转发给原本的Resources对象
 * 获取到drawable后交给DrawableCache处理
 */
public final class WrappedResources extends Resources {
	
	//保存对上下文的弱引用
	public final WeakReference contextRef;
	//原本的Resources对象
	public final Resources base;
	
	/**
	 * 构造函数,需要原本的Resources对象和上下文
	 */
	public WrappedResources(Context ctx, Resources origRes) {
		// The superclass is built from base's own assets, display metrics and configuration, so
		// methods left to the superclass read the same assets with matching metrics and
		// configuration.
		super(origRes.getAssets(), origRes.getDisplayMetrics(), origRes.getConfiguration());
		
		base = origRes;
		// The context is held weakly so this wrapper does not keep it from being collected;
		// getDrawable reads it and skips its extra step once it is gone.
		contextRef = new WeakReference(ctx);
	}
	
	//读取基本型别资源
	public final String getBaseString(int id) {
		// The helpers call base directly, and the overrides below reach base only through them, so
		// each forwarded call has a single place where it touches base.
		return base.getString(id);
	}
	
	
	public final String getBaseStringFormatted(int id, Object... args) {
		// The varargs arrive as an array and are passed on as that array, so base formats with the
		// same arguments.
		return base.getString(id, args);
	}
	
	
	public final String[] getBaseStringArray(int id) {
		return base.getStringArray(id);
	}
	
	
	public final CharSequence getBaseText(int id) {
		return base.getText(id);
	}
	
	
	public final CharSequence getBaseTextWithDefault(int id, CharSequence def) {
		return base.getText(id, def);
	}
	
	
	public final CharSequence[] getBaseTextArray(int id) {
		return base.getTextArray(id);
	}
	
	
	public final void getBaseValue(int id, TypedValue outVal, boolean resolveRef) {
		// base fills in outVal; when resolveRef is true, base follows references through to the
		// final value.
		base.getValue(id, outVal, resolveRef);
	}
	
	
	public final void getBaseValueByName(String name, TypedValue outVal, boolean resolveRefs) {
		base.getValue(name, outVal, resolveRefs);
	}
	
	
	public final void getBaseValueForDensity(int id, int density, TypedValue outVal, boolean resolveRefs) {
		base.getValueForDensity(id, density, outVal, resolveRefs);
	}
	
	
	public final XmlResourceParser getBaseXml(int id) {
		return base.getXml(id);
	}
	
	
	public final TypedArray getBaseAttributes(AttributeSet set, int[] attrs) {
		// Typed arrays obtained from base must be recycled by the caller, as with any Resources.
		return base.obtainAttributes(set, attrs);
	}
	
	
	public final TypedArray getBaseTypedArray(int id) {
		return base.obtainTypedArray(id);
	}
	
	
	public final InputStream openBaseRawResource(int id) {
		// Streams opened through base must be closed by the caller.
		return base.openRawResource(id);
	}
	
	
	public final InputStream openBaseRawResourceWithValue(int id, TypedValue value) {
		return base.openRawResource(id, value);
	}
	
	
	public final AssetFileDescriptor openBaseRawResourceFd(int id) {
		return base.openRawResourceFd(id);
	}
	
	
	public final void parseBaseBundleExtra(String tagName, AttributeSet attrs, Bundle outBundle) throws XmlPullParserException {
		// Bundle parsing fills outBundle in place, and parse errors from base propagate as the
		// declared exceptions.
		base.parseBundleExtra(tagName, attrs, outBundle);
	}
	
	
	public final void parseBaseBundleExtras(XmlResourceParser parser, Bundle outBundle) throws IOException, XmlPullParserException {
		base.parseBundleExtras(parser, outBundle);
	}
	

	public final void applyConfiguration(Configuration config, DisplayMetrics metrics) {
		// The superclass is updated first so its own configuration and metrics follow the change,
		// and base then receives the same values.
		super.updateConfiguration(config, metrics);
		
		//父类构造函数执行时base尚未赋值
		if (base != null) {
			base.updateConfiguration(config, metrics);
		}
	}
	
	//读取额外型别资源
	public final XmlResourceParser getBaseAnimation(int id) {
		return base.getAnimation(id);
	}
	
	
	public final boolean getBaseBoolean(int id) {
		return base.getBoolean(id);
	}
	
	
	public final int getBaseColor(int id) {
		return base.getColor(id);
	}
	
	
	public final ColorStateList getBaseColorStateList(int id) {
		return base.getColorStateList(id);
	}
	
	
	public final Configuration getBaseConfiguration() {
		// getConfiguration reports base's configuration, which applyConfiguration keeps in step
		// with the superclass.
		return base.getConfiguration();
	}
	
	
	public final float getBaseDimension(int id) {
		return base.getDimension(id);
	}
	
	
	public final int getBaseDimensionPixelOffset(int id) {
		return base.getDimensionPixelOffset(id);
	}
	
	
	public final int getBaseDimensionPixelSize(int id) {
		return base.getDimensionPixelSize(id);
	}
	
	
	public final DisplayMetrics getBaseDisplayMetrics() {
		return base.getDisplayMetrics();
	}
	
	
	public final Drawable getBaseDrawable(int id) {
		return base.getDrawable(id);
	}
	
	
	public final Drawable getBaseDrawableWithTheme(int id, Theme theme) {
		return base.getDrawable(id, theme);
	}
	
	
	public final Drawable getBaseDrawableForDensity(int id, int density) {
		return base.getDrawableForDensity(id, density);
	}
	
	
	public final Drawable getBaseDrawableForDensityWithTheme(int id, int density, Theme theme) {
		return base.getDrawableForDensity(id, density, theme);
	}
	
	
	public final float getBaseFraction(int id, int base, int pbase) {
		// The parameter named base hides the field, so the field is reached as this.base; the two
		// ints are the fraction's base and parent base values as Resources defines them.
		return this.base.getFraction(id, base, pbase);
	}
	
	
	public final int getBaseIdentifier(String name, String defType, String defPackage) {
		return base.getIdentifier(name, defType, defPackage);
	}
	
	
	public final int[] getBaseIntArray(int id) {
		return base.getIntArray(id);
	}
	
	
	public final int getBaseInteger(int id) {
		return base.getInteger(id);
	}
	
	
	public final XmlResourceParser getBaseLayout(int id) {
		return base.getLayout(id);
	}
	
	
	public final Movie getBaseMovie(int id) {
		return base.getMovie(id);
	}
	
	
	public final String getBaseQuantityString(int id, int quantity) {
		return base.getQuantityString(id, quantity);
	}
	
	
	public final String getBaseQuantityStringFormatted(int id, int quantity, Object... args) {
		return base.getQuantityString(id, quantity, args);
	}
	
	
	public final CharSequence getBaseQuantityText(int id, int quantity) {
		return base.getQuantityText(id, quantity);
	}
	
	
	public final String getBaseResourceEntryName(int id) {
		return base.getResourceEntryName(id);
	}
	
	
	public final String getBaseResourceName(int id) {
		return base.getResourceName(id);
	}
	
	
	public final String getBaseResourcePackageName(int id) {
		return base.getResourcePackageName(id);
	}
	
	
	public final String getBaseResourceTypeName(int id) {
		return base.getResourceTypeName(id);
	}
	
	//获取drawable后交给DrawableCache处理
	@Override
	public Drawable getDrawable(int id) {
		// The drawable comes from base, and the checks that follow do not change what is returned.
		final Drawable d = getBaseDrawable(id);
		final Context c = (Context) contextRef.get();
		
		// The manager is touched only when both the drawable and the context exist, and a null
		// drawable is returned as null. The themed and density-specific drawable overrides skip
		// this step.
		if (d != null && c != null) {
			// appcompat's tint step for loaded drawables is package-private; only the manager is set up.
			ResourceManagerInternal.get();
		}
		return d;
	}
	
	//以下为Resources方法的重定向
	@Override
	public String getQuantityString(int id, int quantity, Object... formatArgs) {
		// From here each override only calls its helper and adds no checks, caching or conversion,
		// so results and exceptions are those of base.
		return getBaseQuantityStringFormatted(id, quantity, formatArgs);
	}

	@Override
	public String getString(int id, Object... formatArgs) {
		return getBaseStringFormatted(id, formatArgs);
	}

	@Override
	public CharSequence getText(int id, CharSequence def) {
		return getBaseTextWithDefault(id, def);
	}

	@Override
	public void getValue(String name, TypedValue outValue, boolean resolveRefs) {
		getBaseValueByName(name, outValue, resolveRefs);
	}

	@Override
	public InputStream openRawResource(int id, TypedValue value) {
		return openBaseRawResourceWithValue(id, value);
	}
	
	
	@Override
	public Drawable getDrawableForDensity(int id, int density) {
		return getBaseDrawableForDensity(id, density);
	}
	
	@Override
	public Drawable getDrawable(int id, Theme theme) {
		return getBaseDrawableWithTheme(id, theme);
	}
	
	@Override
	public Drawable getDrawableForDensity(int id, int density, Theme theme) {
		return getBaseDrawableForDensityWithTheme(id, density, theme);
	}
	
	@Override
	public float getFraction(int id, int base, int pbase) {
		// Goes through the helper, whose this.base avoids the parameter that shares the field's
		// name.
		return getBaseFraction(id, base, pbase);
	}
	
	@Override
	public int getIdentifier(String name, String defType, String defPackage) {
		return getBaseIdentifier(name, defType, defPackage);
	}
	
	@Override
	public int[] getIntArray(int id) {
		return getBaseIntArray(id);
	}
	
	@Override
	public int getInteger(int id) {
		return getBaseInteger(id);
	}
	
	@Override
	public XmlResourceParser getLayout(int id) {
		return getBaseLayout(id);
	}
	
	@Override
	public Movie getMovie(int id) {
		return getBaseMovie(id);
	}
	
	@Override
	public String getQuantityString(int id, int quantity) {
		return getBaseQuantityString(id, quantity);
	}

	//以下为Resources基本方法的重定向
	@Override
	public CharSequence getQuantityText(int id, int quantity) {
		return getBaseQuantityText(id, quantity);
	}
	
	@Override
	public String getResourceEntryName(int resid) {
		return getBaseResourceEntryName(resid);
	}

	@Override
	public String getResourceName(int resid) {
		return getBaseResourceName(resid);
	}

	@Override
	public String getResourcePackageName(int resid) {
		return getBaseResourcePackageName(resid);
	}

	@Override
	public String getResourceTypeName(int resid) {
		return getBaseResourceTypeName(resid);
	}

	@Override
	public String getString(int id) {
		return getBaseString(id);
	}

	@Override
	public String[] getStringArray(int id) {
		return getBaseStringArray(id);
	}
	
	@Override
	public CharSequence getText(int id) {
		return getBaseText(id);
	}

	@Override
	public CharSequence[] getTextArray(int id) {
		return getBaseTextArray(id);
	}

	@Override
	public void getValue(int id, TypedValue outValue, boolean resolveRefs) {
		getBaseValue(id, outValue, resolveRefs);
	}
	
	@Override
	public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs) {
		getBaseValueForDensity(id, density, outValue, resolveRefs);
	}

	@Override
	public XmlResourceParser getXml(int id) {
		return getBaseXml(id);
	}
	
	@Override
	public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
		// Attributes come from base's theme-less obtainAttributes, so no theme is applied.
		return getBaseAttributes(set, attrs);
	}
	
	@Override
	public TypedArray obtainTypedArray(int id) {
		return getBaseTypedArray(id);
	}

	@Override
	public InputStream openRawResource(int id) {
		return openBaseRawResource(id);
	}

	@Override
	public AssetFileDescriptor openRawResourceFd(int id) {
		return openBaseRawResourceFd(id);
	}
	
	@Override
	public void parseBundleExtra(String tagName, AttributeSet attrs, Bundle outBundle) throws XmlPullParserException {
		parseBaseBundleExtra(tagName, attrs, outBundle);
	}
	
	@Override
	public void parseBundleExtras(XmlResourceParser parser, Bundle outBundle) throws IOException, XmlPullParserException {
		parseBaseBundleExtras(parser, outBundle);
	}
	
	@Override
	public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
		// Routing updates through applyConfiguration keeps the superclass and base in step after
		// construction.
		applyConfiguration(config, metrics);
	}
	
	//以下为Resources额外方法的重定向
	@Override
	public XmlResourceParser getAnimation(int id) {
		return getBaseAnimation(id);
	}
	
	@Override
	public boolean getBoolean(int id) {
		return getBaseBoolean(id);
	}
	
	@Override
	public int getColor(int id) {
		return getBaseColor(id);
	}
	
	@Override
	public ColorStateList getColorStateList(int id) {
		return getBaseColorStateList(id);
	}
	
	@Override
	public Configuration getConfiguration() {
		// Returns base's configuration object, not the one the superclass tracks.
		return getBaseConfiguration();
	}
	
	@Override
	public float getDimension(int id) {
		return getBaseDimension(id);
	}
	
	@Override
	public int getDimensionPixelOffset(int id) {
		return getBaseDimensionPixelOffset(id);
	}
	
	@Override
	public int getDimensionPixelSize(int id) {
		return getBaseDimensionPixelSize(id);
	}
	
	@Override
	public DisplayMetrics getDisplayMetrics() {
		// Display metrics also come from base.
		return getBaseDisplayMetrics();
	}
}
