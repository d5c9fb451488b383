package com.zallelix.user.library.activity;

/**
 * Base of the ordinary screens; the contract is the same as BaseFragmentActivity's.
 */
public abstract class BaseActivity extends BaseFragmentActivity {
}
