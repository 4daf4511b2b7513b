package eldevik.busplus;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientationHelper {

    private static final int INVALID_SIZE = Integer.MIN_VALUE;

    public int mLastMeasured;

    public final Rect mTmpRect;

    public final RecyclerView.p a;

    public OrientationHelper(RecyclerView.p layoutManager) {
        this.mLastMeasured = INVALID_SIZE;
        this.mTmpRect = new Rect();
        this.a = layoutManager;
    }

    public static OrientationHelper createOrientationHelper(RecyclerView.p layoutManager,
                                                            int orientation) {
        // 0 is horizontal, 1 is vertical
        switch (orientation) {
            case 0:
                return createHorizontalHelper(layoutManager);
            case 1:
                return createVerticalHelper(layoutManager);
        }
        throw new IllegalArgumentException("invalid orientation");
    }

    public static OrientationHelper createHorizontalHelper(
            RecyclerView.p layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getEnd() {
                return this.a.p0();
            }

            @Override
            public void offsetChildren(int amount) {
                this.a.D0(amount);
            }

            @Override
            public int j() {
                return this.a.g0();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.q params = (RecyclerView.q) view.getLayoutParams();
                return this.a.T(view) + params.leftMargin
                        + params.rightMargin;
            }

            @Override
            public int getDecoratedMeasurementInOther(View view) {
                RecyclerView.q params = (RecyclerView.q) view.getLayoutParams();
                return this.a.S(view) + params.topMargin
                        + params.bottomMargin;
            }

            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.q params = (RecyclerView.q) view.getLayoutParams();
                return this.a.U(view)
                        + params.rightMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.q params = (RecyclerView.q) view.getLayoutParams();
                return this.a.R(view) - params.leftMargin;
            }

            @Override
            public int i() {
                return this.a.p0()
                        - this.a.g0();
            }

            @Override
            public int p(View view) {
                this.a.o0(view, true, this.mTmpRect);
                return this.mTmpRect.right;
            }

            @Override
            public int q(View view) {
                this.a.o0(view, true, this.mTmpRect);
                return this.mTmpRect.left;
            }

            @Override
            public int m() {
                return this.a.f0();
            }

            @Override
            public int k() {
                return this.a.q0();
            }

            @Override
            public int l() {
                return this.a.Y();
            }

            @Override
            public int n() {
                return this.a.p0() - this.a.f0()
                        - this.a.g0();
            }
        };
    }

    public static OrientationHelper createVerticalHelper(
            RecyclerView.p layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getEnd() {
                return this.a.X();
            }

            @Override
            public void offsetChildren(int amount) {
                this.a.E0(amount);
            }

            @Override
            public int j() {
                return this.a.e0();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.q params = (RecyclerView.q) view.getLayoutParams();
                return this.a.S(view) + params.topMargin
                        + params.bottomMargin;
            }

            @Override
            public int getDecoratedMeasurementInOther(View view) {
                RecyclerView.q params = (RecyclerView.q) view.getLayoutParams();
                return this.a.T(view) + params.leftMargin
                        + params.rightMargin;
            }

            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.q params = (RecyclerView.q) view.getLayoutParams();
                return this.a.P(view)
                        + params.bottomMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.q params = (RecyclerView.q) view.getLayoutParams();
                return this.a.V(view) - params.topMargin;
            }

            @Override
            public int i() {
                return this.a.X()
                        - this.a.e0();
            }

            @Override
            public int p(View view) {
                this.a.o0(view, true, this.mTmpRect);
                return this.mTmpRect.bottom;
            }

            @Override
            public int q(View view) {
                this.a.o0(view, true, this.mTmpRect);
                return this.mTmpRect.top;
            }

            @Override
            public int m() {
                return this.a.h0();
            }

            @Override
            public int k() {
                return this.a.Y();
            }

            @Override
            public int l() {
                return this.a.q0();
            }

            @Override
            public int n() {
                return this.a.X() - this.a.h0()
                        - this.a.e0();
            }
        };
    }

    public int getTotalSpaceChange() {
        return INVALID_SIZE == this.mLastMeasured ? 0 : n()
                - this.mLastMeasured;
    }

    public void recordTotalSpace() {
        this.mLastMeasured = n();
    }

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getDecoratedStart(View view);

    public abstract int getEnd();

    public abstract int i();

    public abstract int j();

    public abstract int k();

    public abstract int l();

    public abstract int m();

    public abstract int n();

    public abstract int p(View view);

    public abstract int q(View view);

    public abstract void offsetChildren(int amount);
}
